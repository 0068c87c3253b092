/*
 * Tracks one gesture from raw screen coordinates: the down point is stored, and the up or cancel
 * event is checked against it and reported to an optional listener.
 */
package com.android.notes.widget.bottomtool;

import android.view.MotionEvent;

public class ScrollTouchHandler {
    private boolean scrolling = false;
    private float downX, downY;
    private ScrollListener scrollListener;

    // Consumes a downward swipe of more than 100px that moves more vertically than horizontally
    public boolean handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Arms detection; the down event itself is not consumed, so it still reaches the
                // view.
                scrolling = true;
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float upX = ev.getRawX();
                float upY = ev.getRawY();
                float distanceY = upY - downY;
                // Example: down at y 200, up at y 350 with x moved 40 gives 150 > 100 and 40 <
                // 150, so onScroll(200, 350) runs; clearing scrolling keeps a further up without a
                // new down from firing again.
                if (scrolling && distanceY > 100 && Math.abs(downX - upX) < distanceY) {
                    if (null != scrollListener) {
                        scrollListener.onScroll(downY, ev.getRawY());
                    }
                    scrolling = false;
                    return true;
                }
                break;
        }
        return false;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScroll(float from, float to);
    }
}

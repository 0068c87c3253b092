/*
 * Horizontal scroll view that shrinks the allowed horizontal overscroll and lets an optional
 * ScrollTouchHandler inspect each touch event before normal dispatch.
 */
package com.android.notes.widget.bottomtool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private ScrollTouchHandler scrollSaver;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Limits the horizontal overscroll to a fifth of the requested distance
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // Integer division: a maximum of 100px becomes 20px, and anything under 5px becomes 0; the
        // vertical limit passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX / 5, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the handler consumes an event, such as the up event ending a downward swipe, it is
        // reported handled and neither this view's own scrolling nor its children see it.
        if (null != scrollSaver && scrollSaver.handleTouch(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Pass null to remove the handler.
     */
    public void setOnScrollSaver(ScrollTouchHandler scrollSaver) {
        this.scrollSaver = scrollSaver;
    }
}

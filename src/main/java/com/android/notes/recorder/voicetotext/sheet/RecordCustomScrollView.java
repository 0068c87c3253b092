/*
 * Fast-scroll container that reports a drag's end: a move between touch down and up or cancel sets
 * a flag, and lifting or cancelling then calls the ScrollEndListener once and clears the flag. It
 * also reports that it can scroll vertically in either direction whatever its content.
 */
package com.android.notes.recorder.voicetotext.sheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torviria.widget.scrollbar.VFastScrollView;

public class RecordCustomScrollView extends VFastScrollView {
    private static final String TAG = "CONVERT_" + RecordCustomScrollView.class.getSimpleName();
    private ScrollEndListener scrollEndListener;
    private boolean scrolled;

    public RecordCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordCustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Always true, whatever the content height or the current scroll position.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            default:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A plain tap with no move in between does not fire the callback.
                if (scrolled && scrollEndListener != null) {
                    scrollEndListener.onScrollEnd();
                }
                scrolled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                scrolled = true;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * True from the first move until the finger lifts or the gesture is cancelled.
     */
    public boolean isScrolling() {
        return scrolled;
    }

    public void setRecordScrollCallback(ScrollEndListener scrollEndListener) {
        this.scrollEndListener = scrollEndListener;
    }

    public interface ScrollEndListener {
        void onScrollEnd();
    }
}

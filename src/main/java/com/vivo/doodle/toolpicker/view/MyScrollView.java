/*
 * A HorizontalScrollView whose touch scrolling is gated by canScroll, which starts false. While it
 * is false, the view neither intercepts nor handles touches, so children still receive them.
 * setCanScroll switches this at any time; only touch handling is affected.
 */
package com.vivo.doodle.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView {
    /**
     * Read on each touch event, so a change applies from the next event.
     */
    private boolean canScroll = false;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            // Returning false lets the touch go on to the children instead of being taken for a
            // scroll.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            // Returning false declines the gesture, so no scrolling happens.
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}

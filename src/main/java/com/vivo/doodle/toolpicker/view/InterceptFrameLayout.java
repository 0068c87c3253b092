/*
 * A FrameLayout that can be switched to block touch input for its children. While the intercept
 * flag is set, it takes every touch event and reports it as handled. While the flag is clear, it
 * behaves as a plain FrameLayout.
 */
package com.vivo.doodle.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptFrameLayout extends FrameLayout {
    /**
     * Starts false, so the layout behaves as a normal FrameLayout until setIntercept(true) is
     * called.
     */
    private boolean intercept = false;

    public InterceptFrameLayout(Context context) {
        super(context);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes the gesture from the children, which receive a cancel if they were
        // already handling it.
        if (intercept) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the intercepted events here, so they are not passed up to the
        // parent as unhandled.
        if (intercept) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}

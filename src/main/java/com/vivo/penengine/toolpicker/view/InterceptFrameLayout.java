/*
 * Frame layout with a switch that, when on, both intercepts and consumes every touch event, so
 * children and views behind it get nothing; when off it behaves as a plain FrameLayout.
 */
package com.vivo.penengine.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptFrameLayout extends FrameLayout {

    /**
     * Defaults to false, so touches pass through normally until setIntercept(true) is called.
     */
    private boolean intercept;

    public InterceptFrameLayout(Context context) {
        super(context);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (intercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming here as well keeps the gesture from falling through to the parent after it has
        // been intercepted.
        if (intercept) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}

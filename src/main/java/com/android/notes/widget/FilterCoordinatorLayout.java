/*
 * CoordinatorLayout that reports each touch event to an optional listener before dispatching it
 * normally. It also claims every touch that reaches its own onTouchEvent, so events not taken by a
 * child do not pass to views behind it. It holds one listener at a time; setting another replaces
 * it, and null removes it.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class FilterCoordinatorLayout extends CoordinatorLayout {

    private OnDispatchTouchEventListener dispatchListener;

    public FilterCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the gesture, so the rest of its events keep arriving here
        // instead of falling through.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchListener != null) {
            dispatchListener.onDispatchTouchEvent(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        this.dispatchListener = listener;
    }
}

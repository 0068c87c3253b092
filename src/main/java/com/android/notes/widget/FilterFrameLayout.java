/*
 * FrameLayout version of the same pattern. The listener, if set, is told about every touch event
 * before normal dispatch, and onTouchEvent returns true so touches no child handles end at this
 * view.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FilterFrameLayout extends FrameLayout {

    private OnDispatchTouchEventListener dispatchListener;

    public FilterFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchListener != null) {
            dispatchListener.onDispatchTouchEvent(this, ev);
        }
        // Whatever the listener does, dispatch still goes through the superclass and its result is
        // what gets returned.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        this.dispatchListener = listener;
    }
}

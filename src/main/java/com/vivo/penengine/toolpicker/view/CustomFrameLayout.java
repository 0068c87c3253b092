/*
 * Frame layout that tells a registered callback about each new touch sequence before its children
 * see the event; setOnDownCallback installs the listener or, with null, removes it.
 */
package com.vivo.penengine.toolpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

    private OnDownCallback mCallback;

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires on every ACTION_DOWN that reaches this layout, before normal dispatch runs and
        // whether or not a child later consumes the event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mCallback != null) {
            mCallback.onDown();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDownCallback(OnDownCallback callback) {
        mCallback = callback;
    }

    public interface OnDownCallback {
        void onDown();
    }
}

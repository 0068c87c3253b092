/*
 * A FrameLayout whose touch dispatch passes every event to the standard FrameLayout path
 * unchanged. It also stores a DownCallback given through setOnDownCallback.
 */
package com.vivo.doodle.toolpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {
    private DownCallback downCallback;

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        }
        // Dispatch result and child delivery are exactly those of FrameLayout.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDownCallback(DownCallback callback) {
        downCallback = callback;
    }

    public interface DownCallback {
    }
}

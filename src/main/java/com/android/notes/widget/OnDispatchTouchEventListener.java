package com.android.notes.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sees every touch event a view dispatches, before its children do.
 */
public interface OnDispatchTouchEventListener {
    boolean onDispatchTouchEvent(View view, MotionEvent event);
}

package com.android.notes.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch handler that a scrollable container (widget/fastscroll) asks before its children: once it
 * intercepts a gesture, it gets the rest of that gesture.
 */
public interface InterceptTouchListener {
    boolean onInterceptTouchEvent(View container, MotionEvent e);

    void onTouchEvent(View container, MotionEvent e);

    /** The container took a gesture for one of its listeners. */
    void onIntercepted();

    /** The container handled a touch through its active listener. */
    void onTouchHandled();

    void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
}

/*
 * A RelativeLayout whose vertical-scroll check and touch dispatch, interception and handling all
 * pass straight to the superclass; the intercept and touch handlers also log each call through
 * LogUtils2.
 */
package com.android.notes.todo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.android.notes.utils.LogUtils2;

/**
 * 可以滑动的布局
 *
 */
public class ScrollLinearLayout extends RelativeLayout {
    private float scrollOffset = 0;

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns RelativeLayout's answer unchanged; a negative direction asks about scrolling up, a
     * positive one about scrolling down.
     */
    @Override
    public boolean canScrollVertically(int direction) {

        return super.canScrollVertically(direction);
    }

    /**
     * Children still receive the event through super. The result of super is reported, so the
     * parent keeps sending the rest of a consumed gesture here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        LogUtils2.debug("ScrollLinearLayout", "onInterceptTouchEvent  ");
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is the raw value, so for secondary pointers the logged number also carries the
        // pointer index bits, not just the action code.
        LogUtils2.debug("ScrollLinearLayout", "onTouchEvent  event.getAction = " +
                event.getAction());
        return super.onTouchEvent(event);
    }


    public void setScrollLinearLayoutViewHelper(ViewHelper mHelper) {
    }

    public interface ViewHelper {
    }


}

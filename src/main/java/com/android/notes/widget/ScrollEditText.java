/*
 * An EditText that, on touch down and move, asks its parent chain not to intercept the gesture.
 * This keeps an enclosing scroll view or pager from taking drags meant for the text field, and the
 * event is then handled as usual.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ScrollEditText extends EditText {

    public ScrollEditText(Context context) {
        super(context);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* Prevent parent scrollView or ViewPager intercept touch event. */
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //不允许父布局拦截
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //不允许父布局拦截
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        }

        // The base handler still produces the result, so editing and cursor behavior stay
        // unchanged.
        return super.onTouchEvent(event);
    }
}

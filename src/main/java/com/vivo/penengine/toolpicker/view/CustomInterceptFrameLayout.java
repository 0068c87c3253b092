/*
 * Frame layout that takes a gesture away from its children once the finger travels mostly sideways
 * from where it went down.
 */
package com.vivo.penengine.toolpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomInterceptFrameLayout extends FrameLayout {
    private static final int DEFAULT_SLOP = 20;

    private float mDownX;
    private float mDownY;

    public CustomInterceptFrameLayout(Context context) {
        this(context, null);
    }

    public CustomInterceptFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomInterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the measure independent of this layout's own
                // position; the int cast drops fractions.
                mDownX = (int) ev.getRawX();
                mDownY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float distanceX = Math.abs(mDownX - ev.getRawX());
                float distanceY = Math.abs(mDownY - ev.getRawY());
                // Example: down at x 100, then a move to x 125 with y changing by 5 gives 25 > 5
                // and 25 > 20, so it intercepts and the child receives ACTION_CANCEL.
                if (distanceX > distanceY && distanceX > DEFAULT_SLOP) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

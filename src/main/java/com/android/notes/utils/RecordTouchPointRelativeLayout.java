/*
 * A RelativeLayout that remembers where the last touch event it dispatched landed, in its own
 * coordinates, before its children handle that event.
 */
package com.android.notes.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RecordTouchPointRelativeLayout extends RelativeLayout {
    private final PointF mTouchPoint;

    public RecordTouchPointRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchPoint = new PointF();
    }

    public RecordTouchPointRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchPoint = new PointF();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every action, including moves and up, overwrites the point, so it holds the latest event
        // rather than the press.
        mTouchPoint.set(event.getX(), event.getY());
        return super.dispatchTouchEvent(event);
    }

    /**
     * 获取点击坐标点
     *
     * @return 点击时的坐标点
     */
    public PointF getTouchPoint() {
        // Returns the live instance, which later touch events change; copy it to keep a value.
        return mTouchPoint;
    }
}

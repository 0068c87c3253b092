/*
 * A seek bar whose touch handling depends on a status code. Status 0 leaves the default behavior.
 * Status 1 ignores touches inside the padded area that are away from the thumb. Status 2 ignores
 * touches near the thumb. Status 3 ignores every touch.
 */
package com.android.notes.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SlideSeekBar extends AppCompatSeekBar {
    // 滑块周围响应触摸的距离
    private int slideThreshold = 50;
    // 滑动状态，0 时按默认方式处理触摸事件
    private int status = 0;


    private Rect thumbBounds;
    private int touchX;
    private int touchY;

    public SlideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Near means within slideThreshold pixels of the thumb bounds. With left 100, right 140 and
     * threshold 50, x from 50 to 190 counts as near.
     */
    private boolean isOutsideThumb() {
        return touchX < thumbBounds.left - slideThreshold
                || touchX > thumbBounds.right + slideThreshold
                || touchY < thumbBounds.top - slideThreshold
                || touchY > thumbBounds.bottom + slideThreshold;
    }

    /**
     * True when the point lies outside the view's padded content area.
     */
    private boolean isOutsideBounds() {
        return touchX < getPaddingStart()
                || touchX > getWidth() - getPaddingEnd()
                || touchY < getPaddingTop()
                || touchY > getHeight() - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default path never reads thumbBounds, so it can still be null when a non-zero status
        // is set later.
        if (status == 0) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN || thumbBounds == null) {
            // thumbBounds is set only here, so checks during a gesture use the thumb position at
            // touch-down, or at the first event after a status set during a default-status drag.
            thumbBounds = getThumb().getBounds();
        }

        touchX = (int) event.getX();
        touchY = (int) event.getY();

        //当status为1时，触点在控件范围内但不在滑块周围，
        //因此返回false，让其不响应滑动事件。
        if (status == 1 && isOutsideThumb() && !isOutsideBounds()) {
            // Returning false on ACTION_DOWN means this view gets no more events of that gesture,
            // so the bar never starts dragging.
            return false;
        }
        //当status为2时，触点在滑块周围时不响应。
        if (status == 2 && !isOutsideThumb()) {
            return false;
        }
        //当status为3时，不响应任何触摸事件
        if (status == 3) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Takes effect from the next touch event. A gesture already in progress is then judged against
     * the new status.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}

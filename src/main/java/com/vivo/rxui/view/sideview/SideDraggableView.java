package com.vivo.rxui.view.sideview;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The handle at the side's edge that resizes the side by dragging: a drag that starts on it hands
 * the move since its start to the callback, at most once per update period, and ends with
 * onDragEnd.
 */
public class SideDraggableView extends View {

    private DragCallback dragCallback;
    private boolean dragging;
    private Object startValue;
    private float downX;
    private float downY;
    private int updateTimePeriod = 16;
    private long lastUpdateTime;

    public SideDraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragCallback(DragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    public void setUpdateTimePeriod(int millisecond) {
        updateTimePeriod = millisecond;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** Whether a touch on the parent lands on the handle. */
    public boolean isTouchInHandle(View parent, MotionEvent event) {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        int[] handle = new int[2];
        int[] host = new int[2];
        getLocationOnScreen(handle);
        parent.getLocationOnScreen(host);
        Rect rect = new Rect(handle[0], handle[1], handle[0] + getWidth(), handle[1] + getHeight());
        return rect.contains(Math.round(host[0] + event.getX()), Math.round(host[1] + event.getY()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragCallback == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                downX = event.getRawX();
                downY = event.getRawY();
                startValue = dragCallback.getStartValue();
                return true;
            case MotionEvent.ACTION_MOVE:
                long now = SystemClock.uptimeMillis();
                if (dragging && now - lastUpdateTime >= updateTimePeriod) {
                    lastUpdateTime = now;
                    dragCallback.onDragUpdate(startValue, event.getRawX() - downX, event.getRawY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    dragCallback.onDragUpdate(startValue, event.getRawX() - downX, event.getRawY() - downY);
                    dragCallback.onDragEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** What a drag changes: the value at its start and how the move updates it. */
    public abstract static class DragCallback {
        protected void onDragEnd() {
        }

        abstract void onDragUpdate(Object startValue, float dx, float dy);

        abstract Object getStartValue();
    }
}

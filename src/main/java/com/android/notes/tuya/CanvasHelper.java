/*
 * Holds the state a canvas view passes on from its own callbacks. The view forwards touch, generic
 * motion, size, attach, insets and detach events here, and answers CanvasApi's listener, stylus
 * and last-touch queries from the result. stylusTouching is decided by the first pointer's tool at
 * ACTION_DOWN and cleared on up, cancel, hover exit or detach. Down, move, up and cancel all
 * record the event's time and position. The listener sets are copy-on-write, so they may be
 * changed while another thread iterates them.
 */
package com.android.notes.tuya;

import android.graphics.PointF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The part of CanvasApi a canvas view hands on: the listeners it holds, whether a stylus is down
 * on it, and the time and place of the last touch.
 */
public class CanvasHelper {
    private final CopyOnWriteArraySet<CanvasApi.InputListener> inputListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<CanvasApi.OperationListener> operationListeners = new CopyOnWriteArraySet<>();
    private boolean stylusTouching;
    private long lastOperateTime;
    private final PointF lastOperatePoint = new PointF();
    private int width;
    private int height;
    private View attachedView;

    public void addInputListener(CanvasApi.InputListener listener) {
        // Null is skipped, and adding a listener already present still leaves one entry, since the
        // set holds no duplicates.
        if (listener != null) {
            inputListeners.add(listener);
        }
    }

    public void removeInputListener(CanvasApi.InputListener listener) {
        inputListeners.remove(listener);
    }

    public void addOperationListener(CanvasApi.OperationListener listener) {
        if (listener != null) {
            operationListeners.add(listener);
        }
    }

    public void removeOperationListener(CanvasApi.OperationListener listener) {
        operationListeners.remove(listener);
    }

    public boolean isStylusTouching() {
        return stylusTouching;
    }

    public Pair<Long, PointF> getLastOperateInfo() {
        // Returns a copy of the point, so a caller that keeps it sees no later touch and cannot
        // change the stored one.
        return new Pair<>(lastOperateTime, new PointF(lastOperatePoint.x, lastOperatePoint.y));
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only pointer 0's tool at ACTION_DOWN counts, so a touch that starts with a
                // finger reads as not stylus even if a pen joins later.
                stylusTouching = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
                record(event);
                break;
            case MotionEvent.ACTION_MOVE:
                record(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is recorded before the flag clears, so the last operate info
                // holds where the touch ended.
                record(event);
                stylusTouching = false;
                break;
            default:
                break;
        }
    }

    /** A stylus hovering away from the canvas ends its touch. */
    public void onGenericMotionEvent(MotionEvent event) {
        // The recorded time and point are left as they were.
        if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            stylusTouching = false;
        }
    }

    public void onAttachedToWindow(View view) {
        attachedView = view;
    }

    /** Insets reach a view only while it is attached, so a canvas that passes them on is attached. */
    public void onApplyWindowInsets(View view, WindowInsets insets) {
        attachedView = view;
    }

    public void onDetachedFromWindow(View view) {
        // Only the view recorded by the latest attach or insets call is cleared, so a different
        // view detaching leaves it; the stylus flag resets either way.
        if (attachedView == view) {
            attachedView = null;
        }
        stylusTouching = false;
    }

    private void record(MotionEvent event) {
        lastOperateTime = event.getEventTime();
        // getX and getY give pointer 0's position in the view's coordinates; getEventTime is in
        // the uptime milliseconds base.
        lastOperatePoint.set(event.getX(), event.getY());
    }
}

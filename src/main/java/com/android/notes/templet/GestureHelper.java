package com.android.notes.templet;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tells the gestures of one touch sequence apart on a template: its down, a move past the touch
 * slop, and a single tap (up without such a move, before the long-press timeout).
 */
public class GestureHelper {

    private final int touchSlop;
    private final long tapTimeout;
    private float downX;
    private float downY;
    private long downTime;
    private boolean moved;

    public GestureHelper(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getLongPressTimeout();
    }

    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (ev.getDownTime() != downTime || !sameDown(ev)) {
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getDownTime();
                moved = false;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !moved) {
            moved = Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
        }
    }

    private boolean sameDown(MotionEvent ev) {
        return ev.getX() == downX && ev.getY() == downY;
    }

    /** Whether the event starts a touch sequence. */
    public boolean isDownGesture(MotionEvent ev) {
        track(ev);
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Whether the sequence has moved past the touch slop. */
    public boolean isMoveGesture(MotionEvent ev) {
        track(ev);
        return moved;
    }

    /** Whether the event ends a tap: up, without a move, before the long-press timeout. */
    public boolean isSingleTap(MotionEvent ev) {
        track(ev);
        return ev.getActionMasked() == MotionEvent.ACTION_UP && !moved
                && ev.getEventTime() - downTime < tapTimeout;
    }

    /** A tap is taken by the template (the focus goes into it). */
    public boolean shouldIntercept(MotionEvent ev) {
        return isSingleTap(ev);
    }

    /** A tap is offered to the template's listeners. */
    public boolean detect(MotionEvent ev) {
        return isSingleTap(ev);
    }
}

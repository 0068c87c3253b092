/*
 * A RecyclerView that, in recycle-bin mode, reports both a held press and a stationary tap through
 * LongPressListener.onLongPress. dispatchTouchEvent records the down position and an active
 * pointer, schedules a delayed runnable on down, and cancels it on movement past the touch slop or
 * on release. On a tap without movement it calls the listener itself and withholds the release
 * from the list. Outside recycle-bin mode nothing is scheduled and the listener is never called.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class HandwrittenPreviewRecyclerView
        extends RecyclerView {

    public interface LongPressListener {
        void onLongPress();
    }

    private Handler handler;
    private LongPressListener listener;
    private float downX;
    private float downY;
    private float touchSlop;
    /**
     * Tracked pointer id, -1 between gestures; activePointerIndex is its index, recomputed after
     * every event for getSafeX and getSafeY.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;
    /**
     * Set when the delayed runnable fires, so the following release does not call the listener a
     * second time.
     */
    private boolean longPressTriggered = false;
    /**
     * Milliseconds from down before a held press fires.
     */
    private int longPressTimeout = 500;
    private boolean moved = false;
    private boolean recycleBin;
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!longPressTriggered) {
                longPressTriggered = true;
                if (listener != null) {
                    listener.onLongPress();
                }
            }
        }
    };

    public HandwrittenPreviewRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HandwrittenPreviewRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The Handler binds to the constructing thread's looper, so the runnable runs on that
        // thread.
        this.touchSlop = (float) ViewConfiguration.get(context).getScaledTouchSlop();
        this.handler = new Handler();
    }

    /**
     * Only recycle-bin mode posts the runnable, so removal is gated the same way.
     */
    private void cancelPendingLongPress() {
        if (this.recycleBin) {
            this.handler.removeCallbacks(this.longPressRunnable);
        }
    }

    /**
     * activePointerIndex comes from the previous event; if reading at it throws, the first
     * pointer's coordinate is used.
     */
    private float getSafeX(MotionEvent motionEvent) {
        try {
            return motionEvent.getX(this.activePointerIndex);
        } catch (Exception e) {
            return motionEvent.getX();
        }
    }

    private float getSafeY(MotionEvent motionEvent) {
        try {
            return motionEvent.getY(this.activePointerIndex);
        } catch (Exception e) {
            return motionEvent.getY();
        }
    }

    private int getActionPointerIndex(int action) {
        // Extracts the pointer index bits of the action, as MotionEvent.ACTION_POINTER_INDEX_MASK
        // and ACTION_POINTER_INDEX_SHIFT do.
        return (action & 65280) >> 8;
    }

    private void schedulePendingLongPress() {
        if (this.recycleBin) {
            this.handler.postDelayed(this.longPressRunnable, (long) this.longPressTimeout);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean dispatch;
        // Masked action codes follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel, 6 pointer up.
        int action = motionEvent.getAction() & 255;
        if (action == 0) {
            this.activePointerId = motionEvent.getPointerId(0);
            this.moved = false;
            this.downX = getSafeX(motionEvent);
            this.downY = getSafeY(motionEvent);
            this.longPressTriggered = false;
            schedulePendingLongPress();
            dispatch = true;
        } else if (action == 1 || action == 3) {
            this.activePointerId = -1;
            // 回收站模式下未移动的点击直接交给监听处理，不再分发
            if (action == 1 && !this.moved && this.recycleBin) {
                // The listener fires here only if the held press has not already fired it.
                if (this.listener != null && !this.longPressTriggered) {
                    this.listener.onLongPress();
                }
                dispatch = false;
            } else {
                dispatch = true;
            }
            cancelPendingLongPress();
        } else if (action == 2) {
            // Movement is measured on the first pointer against the down position; a distance over
            // the touch slop marks the gesture as moved and cancels the hold.
            float dx = motionEvent.getX() - this.downX;
            float dy = motionEvent.getY() - this.downY;
            if (Math.sqrt((double) ((dx * dx) + (dy * dy))) > ((double) this.touchSlop)) {
                this.moved = true;
                cancelPendingLongPress();
            }
            dispatch = true;
        } else if (action == 6) {
            int actionPointerIndex = getActionPointerIndex(motionEvent.getAction());
            // When the tracked pointer lifts, tracking moves to the other of the first two
            // pointers and the down position resets to it, so the slop is measured afresh.
            if (motionEvent.getPointerId(actionPointerIndex) == this.activePointerId) {
                int newIndex = actionPointerIndex == 0 ? 1 : 0;
                this.activePointerId = motionEvent.getPointerId(newIndex);
                this.downX = motionEvent.getX(newIndex);
                this.downY = motionEvent.getY(newIndex);
            }
            dispatch = true;
        } else {
            dispatch = true;
        }
        // With no active pointer, the lookup falls back to pointer id 0; findPointerIndex returns
        // -1 when the id is absent, which getSafeX and getSafeY then handle.
        int pointerId = this.activePointerId;
        if (pointerId == -1) {
            pointerId = 0;
        }
        this.activePointerIndex = motionEvent.findPointerIndex(pointerId);
        return dispatch && super.dispatchTouchEvent(motionEvent);
    }

    public void setListener(LongPressListener longPressListener) {
        this.listener = longPressListener;
    }

    public void setRecycleBin(boolean recycleBin) {
        this.recycleBin = recycleBin;
    }
}

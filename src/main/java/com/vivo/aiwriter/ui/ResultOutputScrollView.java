/*
 * Tracks whether this scroll view intercepted the current gesture and whether a finger is down,
 * and tells listeners whenever either flag changes, passing the Y of the down event and of the
 * latest event. dispatchTouchEvent snapshots both flags, lets the superclass dispatch the event
 * (its onInterceptTouchEvent stores its result in intercepted), then records the touch points. It
 * then sets touching, or clears both flags on UP or CANCEL, and compares against the snapshot.
 * Listeners live in a public list that callers fill directly.
 */
package com.vivo.aiwriter.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torviria.widget.scrollbar.VFastScrollView;

import java.util.ArrayList;
import java.util.List;

public class ResultOutputScrollView extends VFastScrollView {
    /**
     * Iterated on every dispatch that changes a flag, so a listener must not add or remove entries
     * from inside onTouchStateChanged or the for-each loop would fail.
     */
    public List<TouchStateListener> listeners = new ArrayList<>();

    /**
     * True from the event where the superclass starts intercepting until UP or CANCEL resets it.
     */
    public boolean intercepted;
    public boolean touching;
    public PointF downPoint = new PointF();
    public PointF currentPoint = new PointF();

    public ResultOutputScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both flags are taken before super, whose onInterceptTouchEvent may update intercepted
        // for this event, so the before/after comparison sees that change.
        boolean notifyInterceptedChange = intercepted;
        boolean notifyTouchingChange = touching;
        boolean ret = super.dispatchTouchEvent(ev);

        // downPoint changes only on ACTION_DOWN, so downY stays fixed for the whole gesture while
        // moveY follows each event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.set(ev.getX(), ev.getY());
        }
        currentPoint.set(ev.getX(), ev.getY());
        // Example: DOWN turns touching false to true and notifies; MOVE events notify only when
        // interception begins; UP turns both flags false and notifies once more.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            intercepted = false;
            touching = false;
        } else {
            touching = true;
        }
        if (notifyInterceptedChange != intercepted || notifyTouchingChange != touching) { // 只有状态有变化才通知
            for (TouchStateListener listener : listeners) {
                listener.onTouchStateChanged(notifyInterceptedChange, intercepted, notifyTouchingChange, touching, downPoint.y, currentPoint.y);
            }
        }

        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The assignment keeps the superclass decision for dispatchTouchEvent to compare and
        // returns it unchanged.
        return intercepted = super.onInterceptTouchEvent(ev);
    }

    public interface TouchStateListener {
        /**
         * 触摸状态改变事件监听
         * @param preIntercepted 之前是否拦截了触摸事件
         * @param intercepted 现在是否拦截了触摸事件
         * @param preTouching 之前是否正在触摸
         * @param touching 现在是否正在触摸
         * @param downY 按下时的 Y 位置
         * @param moveY 当前事件的 Y 位置
         */
        void onTouchStateChanged(boolean preIntercepted, boolean intercepted, boolean preTouching, boolean touching, float downY, float moveY);
    }
}

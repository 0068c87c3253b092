/*
 * Wraps a RecyclerView so that one boolean lock can make it ignore touch input. While the lock is
 * on, both dispatch and interception return false, so neither the list nor its item views see the
 * gesture. When the lock is off, events take the normal path.
 */
package com.android.notes.handwritten.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torviria.widget.recyclerview.VRecyclerView;

import layerdrag.LayerDragManager;

/**
 * 可锁定拖拽的 RecyclerView。
 * 当拖拽锁定状态为 true 时，不再处理触摸事件。
 */
public class DragLockRecyclerView extends VRecyclerView {

    private boolean dragLocked = false;
    private LayerDragManager dragManager;

    public DragLockRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 如果已锁定，不分发触摸事件，RecyclerView 及其子 View 都不处理
        if (dragLocked) {
            // Returning false on ACTION_DOWN also tells the parent that the gesture was not
            // consumed, so the rest of that gesture is not delivered here.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 如果已锁定，不拦截触摸事件，RecyclerView 自身不处理滚动
        if (dragLocked) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置拖拽锁定状态。锁定时 RecyclerView 不会处理任何触摸事件。
     */
    public void setDragLocked(boolean locked) {
        dragLocked = locked;
    }

    /**
     * 设置关联的拖拽管理器。
     */
    public void setDragManager(LayerDragManager manager) {
        dragManager = manager;
    }
}

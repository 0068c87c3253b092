/*
 * A ViewPager whose swiping can be switched off, and which tells a listener, at most once per
 * gesture, when a touch first moves mostly sideways. dispatchTouchEvent checks each event for that
 * sideways move before passing it on, so the listener is called even while swiping is disabled.
 * onInterceptTouchEvent and onTouchEvent defer to ViewPager only while swiping is enabled, and
 * exceptions thrown by its touch handling are caught and printed.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled = true;
    private float lastDownX;
    private float lastDownY;
    private HorizontalScrollListener horizontalScrollListener;
    private boolean horizontalScrollTriggered = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, returning false passes the touch back to the parents. An exception from
        // ViewPager is swallowed and the event reported as handled.
        if (this.swipeEnabled) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Only IllegalArgumentException is caught here, and the event is then not intercepted.
        try {
            if (this.swipeEnabled && super.onInterceptTouchEvent(ev)) {
                result = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 处理横向滚动事件
        handleHorizontalScroll(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void handleHorizontalScroll(MotionEvent ev) {
        // Any action other than DOWN and MOVE, such as UP, CANCEL or a pointer change, clears the
        // flag.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = ev.getX();
                lastDownY = ev.getY();
                horizontalScrollTriggered = false; // 重置横向滚动触发状态
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                // 只有当横向有大幅度移动且竖向移动较小时才判定为横向滚动
                if (!horizontalScrollTriggered && Math.abs(currentX - lastDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() &&
                        Math.abs(currentY - lastDownY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // 横向滚动动作开始
                    if (horizontalScrollListener != null) {
                        horizontalScrollListener.onHorizontalScrollStarted();
                        horizontalScrollTriggered = true; // 设置横向滚动已触发标志
                    }
                }
                break;
            default:
                horizontalScrollTriggered = false; // 重置横向滚动触发状态
                break;
        }
    }

    /** Readies the pager once its adapter is set: the first page, swiping on. */
    public void init() {
        // Passing false jumps to page 0 without animating.
        setCurrentItem(0, false);
        enableSwipe();
    }

    public void disableSwipe() {
        this.swipeEnabled = false;
    }

    public void enableSwipe() {
        this.swipeEnabled = true;
    }

    public void setOnHorizontalScrollListener(HorizontalScrollListener listener) {
        this.horizontalScrollListener = listener;
    }

    public interface HorizontalScrollListener {
        void onHorizontalScrollStarted();
    }
}

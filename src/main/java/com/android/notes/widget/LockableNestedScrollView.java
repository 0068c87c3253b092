/*
 * NestedScrollView whose touch scrolling can be switched off; while it is disabled, the view
 * neither intercepts nor handles touch events and leaves them to its children and parents.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * 禁止滚动的NestedScrollView
 * 可以通过 setScrollingEnabled 方法来动态设置
 */
public class LockableNestedScrollView extends NestedScrollView {
    private boolean scrollingEnabled = true;

    public LockableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // 禁止滚动
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollingEnabled) {
            return super.onTouchEvent(ev);
        }
        // Only touch input is blocked. Scrolling requested from code still goes through the
        // superclass, since those methods are not overridden.
        return false;
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }
}

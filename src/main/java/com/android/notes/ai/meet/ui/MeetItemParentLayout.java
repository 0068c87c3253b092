/*
 * Intercepts every touch event while multi-select mode is on, so no child view receives it and the
 * layout's own onTouchEvent handles the gesture; otherwise interception is LinearLayout's default.
 * The mode lives only in a flag set through setIsMultiSelectMode.
 */
package com.android.notes.ai.meet.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 在meetItemview 层级拦截
 */
public class MeetItemParentLayout extends LinearLayout {
    public MeetItemParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetItemParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 多选状态时拦截手势
     */
    private boolean multiSelectMode = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (multiSelectMode) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置多选状态，true 时拦截子 View 的触摸事件
     *
     * @param mode 模式
     */
    public void setIsMultiSelectMode(boolean mode) {
        this.multiSelectMode = mode;
    }

}

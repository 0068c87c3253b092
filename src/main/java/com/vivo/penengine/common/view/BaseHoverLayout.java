/*
 * A FrameLayout that swallows hover events and shows the system arrow pointer for a mouse. Other
 * tool types keep the default pointer.
 */
package com.vivo.penengine.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.FrameLayout;

/**
 * 作为容器使用时，会拦截并忽略其中的悬浮事件
 */
public class BaseHoverLayout extends FrameLayout {
    public BaseHoverLayout(Context context) {
        super(context);
    }

    public BaseHoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseHoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * 这里直接返回true，意味着事件截下悬浮事件并忽略
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Returning true marks the hover as handled, so it does not bubble on to ancestor views.
        return true;
    }

    /*
     * 鼠标悬浮时使用系统默认的箭头光标，其余情况交给 super 处理
     */
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // The tool type is read per pointer, so each pointer index is judged separately.
        int toolType = event.getToolType(pointerIndex);
        if (toolType == MotionEvent.TOOL_TYPE_MOUSE) {
            return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
        }
        return super.onResolvePointerIcon(event, pointerIndex);
    }
}

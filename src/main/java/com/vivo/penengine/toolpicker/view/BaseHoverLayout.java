/*
 * A FrameLayout that claims every hover event reaching it and shows the system arrow pointer over
 * its whole area.
 */
package com.vivo.penengine.toolpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.FrameLayout;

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

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return true;
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        return PointerIcon.getSystemIcon(getContext(),
                PointerIcon.TYPE_ARROW);
    }
}

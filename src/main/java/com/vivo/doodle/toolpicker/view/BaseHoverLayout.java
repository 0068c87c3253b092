package com.vivo.doodle.toolpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.FrameLayout;

public class BaseHoverLayout extends FrameLayout {
    public BaseHoverLayout(final Context context) {
        super(context);
    }

    public BaseHoverLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseHoverLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Returning true marks every hover event as handled here.
        return true;
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent motionEvent, int pointerIndex) {
        // Shows the system arrow pointer over this layout and any child, whatever pointer a child
        // would resolve.
        return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
    }
}

/*
 * A RelativeLayout that sends each touch event to a ClickAnimationHelper, created on first use,
 * before normal handling.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.android.notes.utils.ClickAnimatable;
import com.android.notes.utils.ClickAnimationHelper;

public class NotesRelativeLayout extends RelativeLayout implements ClickAnimatable {
    private ClickAnimationHelper clickAnimation;

    public NotesRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NotesRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ClickAnimationHelper getClickAnimation() {
        if (clickAnimation == null) {
            // One helper per view, built on first access from either the getter or a touch.
            clickAnimation = new ClickAnimationHelper(this);
        }
        return clickAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        getClickAnimation().handleTouchEvent(ev);
        // The superclass decides whether the event is consumed; the helper only reacts to it.
        return super.onTouchEvent(ev);
    }

}

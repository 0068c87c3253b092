/*
 * A LinearLayout that sends each touch event to a ClickAnimationHelper, created on first use, and
 * can forward a selected flag to it.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.android.notes.utils.ClickAnimatable;
import com.android.notes.utils.ClickAnimationHelper;

public class NotesLinearLayout extends LinearLayout implements ClickAnimatable {
    private ClickAnimationHelper clickAnimation;

    public NotesLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ClickAnimationHelper getClickAnimation() {
        // Lazy creation lets setIsSelected run before the first touch.
        if (clickAnimation == null) {
            clickAnimation = new ClickAnimationHelper(this);
        }
        return clickAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is passed on to the superclass afterwards, so layout touch handling is
        // unchanged.
        getClickAnimation().handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setIsSelected(boolean isSelected) {
        getClickAnimation().setIsSelected(isSelected);
    }

}

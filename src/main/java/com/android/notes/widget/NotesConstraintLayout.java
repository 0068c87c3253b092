/*
 * A ConstraintLayout that hands each touch to a ClickAnimationHelper, created on first use, and
 * then handles the touch as usual.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.notes.utils.ClickAnimatable;
import com.android.notes.utils.ClickAnimationHelper;

public class NotesConstraintLayout extends ConstraintLayout implements ClickAnimatable {

    private ClickAnimationHelper clickAnimation;

    public NotesConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Built lazily on first call and cached, so later touches share one helper.
     */
    @Override
    public ClickAnimationHelper getClickAnimation() {
        if (clickAnimation == null) {
            clickAnimation = new ClickAnimationHelper(this);
        }
        return clickAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper runs before the layout's own handling, which alone sets the return value.
        getClickAnimation().handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

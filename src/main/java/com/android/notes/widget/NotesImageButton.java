/*
 * An ImageButton that passes each touch event to a ClickAnimationHelper, created on first use,
 * before normal touch handling.
 */
package com.android.notes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.android.notes.utils.ClickAnimatable;
import com.android.notes.utils.ClickAnimationHelper;

@SuppressLint("AppCompatCustomView")
public class NotesImageButton extends ImageButton implements ClickAnimatable {
    private ClickAnimationHelper clickAnimation;

    public NotesImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ClickAnimationHelper getClickAnimation() {
        // The helper is created lazily, so callers such as a title bar can reach it before any
        // touch has happened.
        if (clickAnimation == null) {
            clickAnimation = new ClickAnimationHelper(this);
        }
        return clickAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        getClickAnimation().handleTouchEvent(ev);
        // Returns the superclass result, so click and press behaviour stay unchanged.
        return super.onTouchEvent(ev);
    }

}

/*
 * An image view that lazily owns one ClickAnimation, passes every touch to it before normal image
 * view handling, and lets callers drive a selected or unselected scale animation through
 * setIsSelected.
 */
package com.vivo.aiwriter.ui.instruction.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import anim.ClickAnimation;

public class NotesImageView extends AppCompatImageView {
    public ClickAnimation clickAnimation;

    public NotesImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClickAnimation getClickAnimation() {
        if (clickAnimation == null) {
            clickAnimation = new ClickAnimation(this);
        }

        return clickAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getClickAnimation().handleTouch(event);
        return super.onTouchEvent(event);
    }

    public void setIsSelected(boolean isSelected) {
        ClickAnimation animation = getClickAnimation();
        // A running animator is cancelled before animateTo is called, so the previous animation
        // stops before the new target is requested.
        if (animation.animator != null && animation.animator.isRunning()) {
            animation.animator.cancel();
        }

        // Deselecting animates back to normalScale with 250 and selecting to selectedScale with
        // 200, both passed as the first argument of animateTo.
        if (!isSelected) {
            animation.animateTo(250, animation.normalScale);
        } else {
            animation.animateTo(200, animation.selectedScale);
        }
    }
}

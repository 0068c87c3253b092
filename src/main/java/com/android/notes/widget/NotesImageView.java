/*
 * An AppCompatImageView that sends each touch event to a ClickAnimationHelper, created on first
 * use, and exposes setters for the helper's click-animation and selected flags.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.utils.ClickAnimatable;
import com.android.notes.utils.ClickAnimationHelper;

public class NotesImageView extends AppCompatImageView implements ClickAnimatable {
    private ClickAnimationHelper clickAnimation;

    public NotesImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ClickAnimationHelper getClickAnimation() {
        // Created on first call, so the setters below work even before any touch event.
        if (clickAnimation == null) {
            clickAnimation = new ClickAnimationHelper(this);
        }
        return clickAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        getClickAnimation().handleTouchEvent(ev);
        // The helper only observes the event; the return value still comes from the superclass.
        return super.onTouchEvent(ev);
    }

    public void setSupportClickAnim(boolean supportClickAnim) {
        getClickAnimation().setSupportClickAnim(supportClickAnim);
    }

    public void setIsSelected(boolean isSelected) {
        getClickAnimation().setIsSelected(isSelected);
    }

}

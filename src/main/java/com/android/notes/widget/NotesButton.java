/*
 * A button that passes each touch event to a ClickAnimationHelper, created when first needed,
 * before the normal button handling runs.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.android.notes.utils.ClickAnimatable;
import com.android.notes.utils.ClickAnimationHelper;

public class NotesButton extends AppCompatButton implements ClickAnimatable {

    private ClickAnimationHelper clickAnimation;

    public NotesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Built on first use and then reused, so every touch reaches the same helper.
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
        // The helper sees the event first; the button's own handling alone decides the return
        // value.
        getClickAnimation().handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

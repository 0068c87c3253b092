/*
 * Text view whose touches also drive a click animation: onTouchEvent passes each event to a
 * ClickAnimationHelper and then returns the normal TextView result.
 */
package com.android.notes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.notes.utils.ClickAnimatable;
import com.android.notes.utils.ClickAnimationHelper;

/**
 * Note Textview
 */
@SuppressLint("AppCompatCustomView")
public class NotesTextView extends TextView implements ClickAnimatable {

    /**
     * Created lazily on first use by getClickAnimation.
     */
    private ClickAnimationHelper clickAnimation;

    public NotesTextView(Context context, AttributeSet attributeSet) {
        // Two-argument construction uses the platform textViewStyle as the default style
        // attribute.
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    public NotesTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public ClickAnimationHelper getClickAnimation() {
        if (this.clickAnimation == null) {
            this.clickAnimation = new ClickAnimationHelper(this);
        }
        return this.clickAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The helper sees every event first, but it does not change what super returns.
        getClickAnimation().handleTouchEvent(motionEvent);
        return super.onTouchEvent(motionEvent);
    }
}

/*
 * A TextView that lazily creates one ClickAnimation bound to itself and hands it every touch event
 * before normal TextView handling, returning the superclass result so touch consumption stays the
 * same.
 */
package com.vivo.aiwriter.ui.instruction.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import anim.ClickAnimation;

@SuppressLint("AppCompatCustomView")
public class CustomTextView extends TextView {
    public ClickAnimation clickAnimation;

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Created on first use, so the public field stays null until the first touch or call here.
     */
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
}

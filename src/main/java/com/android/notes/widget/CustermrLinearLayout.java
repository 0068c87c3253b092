/*
 * LinearLayout that hands every hover and touch event to an optional hover effect before normal
 * dispatch. setEffect attaches the effect, or detaches it when given null. The value returned to
 * the parent always comes from the superclass.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.vivo.widget.hover.HoverEffect;

public class CustermrLinearLayout extends LinearLayout {
    private HoverEffect effect;

    public CustermrLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustermrLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // The effect sees the event first, but its result is ignored, so it cannot stop or consume
        // the event.
        if (effect != null) effect.dispatchHoverEvent(event);
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (effect != null) effect.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setEffect(HoverEffect effect) {
        this.effect = effect;
    }

}

package com.torviria.widget.edittext;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text of the component library. getView() returns the view that takes the text, which
 * callers use for layout changes.
 */
public class VEditText extends EditText {
    public VEditText(Context context) {
        this(context, null);
    }

    public VEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Draws the field's background as a rounded box outlined in the given colour. */
    public void setVbackgroundStrokeColor(int color) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(12 * density);
        background.setStroke(Math.max(1, (int) density), color);
        setBackground(background);
    }

    public EditText getView() {
        return this;
    }
}

package com.torviria.widget.selection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button of the component library; setVButtonDrawable replaces its button drawable.
 */
public class VRadioButton extends RadioButton {
    public VRadioButton(Context context) {
        this(context, null);
    }

    public VRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public VRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** A radio button in the given style. */
    public VRadioButton(Context context, int styleRes) {
        this(context, null, 0, styleRes);
    }

    /**
     * Re-reads the colours after a theme or night-mode change: the button drawable, the text and
     * the background are refreshed as requested.
     */
    public void t(Context context, boolean button, boolean text, boolean background) {
        if (button && getButtonDrawable() != null) {
            getButtonDrawable().invalidateSelf();
        }
        if (text && getTextColors() != null) {
            setTextColor(getTextColors());
        }
        if (background && getBackground() != null) {
            getBackground().invalidateSelf();
        }
        refreshDrawableState();
        invalidate();
    }

    public void setVButtonDrawable(Drawable drawable) {
        setButtonDrawable(drawable);
    }
}

/*
 * A platform check box whose setVButtonDrawable swaps the check mark drawable; the one- and
 * two-argument constructors chain to the three-argument one.
 */
package com.torviria.widget.selection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box of the component library; setVButtonDrawable replaces its check mark drawable.
 */
public class VCheckBox extends CheckBox {
    public VCheckBox(Context context) {
        this(context, null);
    }

    public VCheckBox(Context context, AttributeSet attrs) {
        // Without an explicit style attribute, the theme's check box style applies.
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVButtonDrawable(Drawable drawable) {
        setButtonDrawable(drawable);
    }
}

/*
 * A TextView that, when built, sets a typeface loaded by FontUtils from a fixed system font file.
 * Every constructor chains to the three-argument one, so the font is applied once.
 */
package com.android.notes.templet;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.notes.utils.FontUtils;

public class CustomFontTextView extends TextView {
    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface font = FontUtils.loadTypeface("/system/fonts/BarlowSemiCondensed-Bold.ttf");
        setTypeface(font);
    }
}

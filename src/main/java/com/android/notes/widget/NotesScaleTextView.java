/*
 * A night-mode-aware text view that enlarges its initial text size by StaticUtils.fontScaleBig
 * once, at construction.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.android.notes.utils.StaticUtils;

/**
 * 支持字体绘制缩放
 */
public class NotesScaleTextView extends NotesNightTextView {
    public NotesScaleTextView(Context context) {
        super(context);
        applyFontScale();
    }

    public NotesScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontScale();
    }

    public NotesScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontScale();
    }

    private void applyFontScale() {
        // getTextSize is in pixels, so the result is set in px: 16px at a scale of 1.25 becomes
        // 20px. Text sizes set later are not scaled.
        float textSize = getTextSize();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticUtils.fontScaleBig * textSize);
    }
}

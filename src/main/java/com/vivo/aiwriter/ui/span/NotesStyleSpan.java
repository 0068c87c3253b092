/*
 * Applies the panel's font to text under a bold-heading style span, for both drawing and
 * measuring. Both paint hooks call one helper. The helper builds a typeface sized to the current
 * text in dp, and falls back to the plain style change when no typeface can be built.
 */
package com.vivo.aiwriter.ui.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;

import com.vivo.aiwriter.util.FontUtils;

/**
 * A style span of the writing panel's answer (the bold headings) drawn in the panel's font at the
 * given weight.
 */
public class NotesStyleSpan extends StyleSpan {
    private final Context context;
    private final FontUtils.FontWeight fontWeight;

    public NotesStyleSpan(Context context, int style, FontUtils.FontWeight fontWeight) {
        super(style);
        this.context = context;
        this.fontWeight = fontWeight;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        // Pixel text size divided by screen density gives dp. For example, 48 px at density 3.0
        // gives an optical size of 16.
        int opticalSize = (int) (paint.getTextSize() / context.getResources().getDisplayMetrics().density);
        Typeface typeface = FontUtils.createTypeface(context, opticalSize, FontUtils.getFallbackFontPath(),
                fontWeight, 0, false, true, true);
        if (typeface == null) {
            super.updateDrawState(paint);
        } else {
            paint.setTypeface(typeface);
        }
    }
}

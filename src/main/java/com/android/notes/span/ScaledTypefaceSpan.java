/*
 * Applies the typeface from FontUtils, read once when the span is created, and multiplies the
 * paint's current text size by a fixed factor. It does this for both measuring and drawing, so
 * layout widths match the drawn glyphs.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.android.notes.utils.FontUtils;

public class ScaledTypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface = FontUtils.getTypeface();
    private float scale;

    public ScaledTypefaceSpan(Context context, float scale) {
        this.scale = scale;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyStyle(tp);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        applyStyle(p);
    }

    /**
     * Scales relative to the incoming size: 16px with scale 1.5 becomes 24px.
     */
    private void applyStyle(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setTextSize(paint.getTextSize() * scale);
    }
}

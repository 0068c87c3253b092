package com.android.notes.templet.span;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Marks a punctuation symbol that ends a paragraph of a template: it is drawn in the symbol
 * color at the text size of its field.
 */
public class SymbolSpan extends MetricAffectingSpan {

    private final float textSize;

    private final int color;

    public SymbolSpan(float textSize, int color) {
        this.textSize = textSize;
        this.color = color;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTextSize(textSize);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTextSize(textSize);
        paint.setColor(color);
    }
}

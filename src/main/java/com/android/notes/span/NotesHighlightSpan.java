/*
 * Background highlight whose colour can change after creation, and which can apply itself to a
 * range of a TextView or copy itself.
 */
package com.android.notes.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.android.notes.span.fontstyle.FontStyleSpanInfo;

/**
 * Background colour span. count() returns 5, unlike the other spans here. As a font style it is
 * the highlight (style type 30); the platform paints its background, so drawSpan adds nothing.
 */
public class NotesHighlightSpan extends BackgroundColorSpan implements SpanCountProvider, FontStyleSpanInfo {
    /**
     * The span's own copy of the colour. updateDrawState paints this value, so setBgColor
     * recolours the span while the colour passed to the superclass stays as it was built.
     */
    private int bgColor;

    public NotesHighlightSpan(int color) {
        super(color);
        this.bgColor = color;
    }

    @Override
    public int count() {
        return 5;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.bgColor = bgColor;
    }

    @Override
    public int getStyleType() {
        return 30;
    }

    @Override
    public Class getSupportedStyle() {
        return NotesHighlightSpan.class;
    }

    @Override
    public int getBgColor() {
        return bgColor;
    }

    @Override
    public void setBgColor(int color) {
        this.bgColor = color;
    }

    @Override
    public boolean isBackgroundStyle() {
        return true;
    }

    @Override
    public boolean useInclusiveFlag() {
        return true;
    }

    @Override
    public void applyTo(TextView textView, int start, int end, int flag) {
        // Adds this very instance, not a copy, over start..end of the TextView's editable text.
        // getEditableText() returns null when the TextView's text is not editable.
        textView.getEditableText().setSpan(this, start, end, flag);
    }

    @Override
    public void drawSpan(Canvas canvas, TextPaint textPaint, Paint paint, float left, float right,
            float y, float lineHeight, float baseline, int step, int lineCount,
            int marginLeft, int marginRight, boolean isLtrContext, boolean drawSecondLine) {
    }

    @Override
    public NotesHighlightSpan duplicate() {
        // Uses the current bgColor, so a recoloured span copies its new colour.
        return new NotesHighlightSpan(bgColor);
    }
}

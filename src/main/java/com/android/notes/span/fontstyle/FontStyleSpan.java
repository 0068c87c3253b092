package com.android.notes.span.fontstyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * One applied font style as a whole: the start and end markers around the styled range and the
 * tag spans between them. It is set over the range from the start marker through the end marker;
 * its style is the markers' style, and its colors are those of its first tag. It draws nothing
 * itself (its tags do).
 */
public class FontStyleSpan implements FontStyleSpanInfo {

    private final WrapperSymbolSpan startSpan;
    private final FontStyleTagSpan[] tagSpans;
    private final WrapperSymbolSpan endSpan;

    public FontStyleSpan(WrapperSymbolSpan startSpan, FontStyleTagSpan[] tagSpans, WrapperSymbolSpan endSpan) {
        this.startSpan = startSpan;
        this.tagSpans = tagSpans == null ? new FontStyleTagSpan[0] : tagSpans;
        this.endSpan = endSpan;
    }

    @Override
    public int getStyleType() {
        return startSpan == null ? -1 : startSpan.getStyleType();
    }

    @Override
    public Class getSupportedStyle() {
        return FontStyleSpan.class;
    }

    @Override
    public int getBgColor() {
        return tagSpans.length > 0 ? tagSpans[0].getBgColor() : 0;
    }

    @Override
    public void setBgColor(int color) {
        for (FontStyleTagSpan tagSpan : tagSpans) {
            tagSpan.setBgColor(color);
        }
    }

    @Override
    public int getTagColor() {
        return tagSpans.length > 0 ? tagSpans[0].getTagColor() : (startSpan == null ? 0 : startSpan.getColor());
    }

    @Override
    public void setTagColor(int color) {
        for (FontStyleTagSpan tagSpan : tagSpans) {
            tagSpan.setTagColor(color);
        }
    }

    @Override
    public int getTagType() {
        return getStyleType();
    }

    @Override
    public boolean isBackgroundStyle() {
        return true;
    }

    @Override
    public boolean useInclusiveFlag() {
        return false;
    }

    @Override
    public void applyTo(TextView textView, int start, int end, int flag) {
        textView.getEditableText().setSpan(this, start, end, flag);
    }

    @Override
    public void drawSpan(Canvas canvas, TextPaint textPaint, Paint paint, float left, float right,
            float y, float lineHeight, float baseline, int step, int lineCount,
            int marginLeft, int marginRight, boolean isLtrContext, boolean drawSecondLine) {
    }

    @Override
    public FontStyleSpan duplicate() {
        return new FontStyleSpan(startSpan, tagSpans.clone(), endSpan);
    }
}

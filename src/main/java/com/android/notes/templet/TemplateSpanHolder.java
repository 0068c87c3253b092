package com.android.notes.templet;

import android.text.style.ReplacementSpan;

/**
 * A copy of a template span made to be laid out at a given line width (for a template layout
 * or an export), with the size it was made for.
 */
public class TemplateSpanHolder {

    private final ReplacementSpan span;

    private final int lineWidth;

    private final int width;

    private final int height;

    public TemplateSpanHolder(ReplacementSpan span, int lineWidth, int width, int height) {
        this.span = span;
        this.lineWidth = lineWidth;
        this.width = width;
        this.height = height;
    }

    public ReplacementSpan getSpan() {
        return span;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

package com.android.notes.span.fontstyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

import spanbase.ExportableSpan;

/**
 * A font style tag on a range of text: its style type, its background (tag) color, and how it is
 * set on a text view and drawn behind the lines it covers.
 */
public interface FontStyleSpanInfo extends ExportableSpan {

    int getStyleType();

    Class getSupportedStyle();

    int getBgColor();

    void setBgColor(int color);

    /** Whether the style draws behind the text (true) or on the text. */
    boolean isBackgroundStyle();

    /** Whether the span is set with SPAN_EXCLUSIVE_INCLUSIVE, so it grows with typed text. */
    boolean useInclusiveFlag();

    void applyTo(TextView textView, int start, int end, int flag);

    /** Draws the style for one line of the range, from left to right. */
    void drawSpan(Canvas canvas, TextPaint textPaint, Paint paint, float left, float right,
            float y, float lineHeight, float baseline, int step, int lineCount,
            int marginLeft, int marginRight, boolean isLtrContext, boolean drawSecondLine);

    /** The color of the tag mark; styles without a tag mark use their background color. */
    default int getTagColor() {
        return getBgColor();
    }

    default void setTagColor(int color) {
        setBgColor(color);
    }

    /** The kind of tag mark drawn (0: none). */
    default int getTagType() {
        return 0;
    }
}

/*
 * Replacement span that keeps its text's natural width but draws the text lowered by a spacing,
 * converted from dp to pixels at construction.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.android.notes.utils.StaticUtils;

public class NotesSpacedTextSpan extends ReplacementSpan {
    private int spacing;

    public NotesSpacedTextSpan(Context context, float space) {
        spacing = StaticUtils.dipToPxFloat(context, space);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The line metrics are left untouched, so the drop does not make the line taller.
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        canvas.drawText(text, start, end, x, y + spacing, paint);
    }

}

package com.android.notes.span.base;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A span that draws its own content at x on the line from top to bottom (y is the baseline).
 */
public interface SpanRenderable {

    void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint);
}

package com.android.notes.span.adjust;

import android.graphics.Rect;

/**
 * A span whose size adjusts to its content: it builds its bounds from its parts.
 */
public interface AdjustAware {

    /** The span's bounds, from its parts as laid out now. */
    Rect createBounds();

    /** Lays out the parts the span is drawn from (title, digest, pictures...). */
    void addSpanParts();
}

package com.android.notes.span;

import android.text.style.StrikethroughSpan;

/**
 * Strikethrough span. count() returns 4, unlike the other spans here.
 */
public class NotesStrikethroughSpan extends StrikethroughSpan implements SpanCountProvider {
    @Override
    public int count() {
        return 4;
    }
}

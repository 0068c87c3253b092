package com.android.notes.span;

import android.text.style.BackgroundColorSpan;

/**
 * Background colour span. count() returns 5, unlike the other spans here.
 */
public class NotesHighlightSpan extends BackgroundColorSpan implements SpanCountProvider {
    public NotesHighlightSpan(int color) {
        super(color);
    }

    @Override
    public int count() {
        return 5;
    }
}

package com.android.notes.span;

import android.text.style.UnderlineSpan;

/**
 * Underline span. count() returns 3, unlike the other spans here.
 */
public class NotesUnderlineSpan extends UnderlineSpan implements SpanCountProvider {
    @Override
    public int count() {
        return 3;
    }
}

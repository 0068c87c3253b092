package com.android.notes.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Italic style span. count() returns 2, a value no other span shown uses.
 */
public class NotesItalicSpan extends StyleSpan implements SpanCountProvider {
    public NotesItalicSpan() {
        super(Typeface.ITALIC);
    }

    @Override
    public int count() {
        return 2;
    }
}

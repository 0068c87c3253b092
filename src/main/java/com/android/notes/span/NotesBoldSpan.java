package com.android.notes.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Bold style span. count() returns 1, a value no other span shown here uses.
 */
public class NotesBoldSpan extends StyleSpan implements SpanCountProvider {
    public NotesBoldSpan() {
        super(Typeface.BOLD);
    }

    @Override
    public int count() {
        return 1;
    }
}

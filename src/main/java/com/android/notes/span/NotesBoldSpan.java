/*
 * Bold style span whose count() and getStyleType() both return 1, and whose duplicate() returns a
 * fresh instance that shares no state.
 */
package com.android.notes.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import com.android.notes.span.base.BaseStyleSpan;

public class NotesBoldSpan extends StyleSpan implements SpanCountProvider, BaseStyleSpan {
    public NotesBoldSpan() {
        super(Typeface.BOLD);
    }

    @Override
    public int count() {
        return 1;
    }

    @Override
    public int getStyleType() {
        return 1;
    }

    @Override
    public NotesBoldSpan duplicate() {
        return new NotesBoldSpan();
    }
}

/*
 * Italic style span whose count() and getStyleType() both return 2, and whose duplicate() returns
 * a fresh instance that shares no state.
 */
package com.android.notes.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import com.android.notes.span.base.BaseStyleSpan;

public class NotesItalicSpan extends StyleSpan implements SpanCountProvider, BaseStyleSpan {
    public NotesItalicSpan() {
        super(Typeface.ITALIC);
    }

    @Override
    public int count() {
        return 2;
    }

    @Override
    public int getStyleType() {
        return 2;
    }

    @Override
    public NotesItalicSpan duplicate() {
        return new NotesItalicSpan();
    }
}

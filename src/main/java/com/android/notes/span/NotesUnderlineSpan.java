/*
 * Underline style span whose count() and getStyleType() both return 3, and whose duplicate()
 * returns a fresh instance.
 */
package com.android.notes.span;

import android.text.style.UnderlineSpan;

import com.android.notes.span.base.BaseStyleSpan;

public class NotesUnderlineSpan extends UnderlineSpan implements SpanCountProvider, BaseStyleSpan {
    @Override
    public int count() {
        return 3;
    }

    @Override
    public int getStyleType() {
        return 3;
    }

    @Override
    public NotesUnderlineSpan duplicate() {
        return new NotesUnderlineSpan();
    }
}

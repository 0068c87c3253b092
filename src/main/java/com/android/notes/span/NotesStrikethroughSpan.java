/*
 * Strikethrough style span whose count() and getStyleType() both return 4, and whose duplicate()
 * returns a fresh instance.
 */
package com.android.notes.span;

import android.text.style.StrikethroughSpan;

import com.android.notes.span.base.BaseStyleSpan;

public class NotesStrikethroughSpan extends StrikethroughSpan implements SpanCountProvider, BaseStyleSpan {
    @Override
    public int count() {
        return 4;
    }

    @Override
    public int getStyleType() {
        return 4;
    }

    @Override
    public NotesStrikethroughSpan duplicate() {
        return new NotesStrikethroughSpan();
    }
}

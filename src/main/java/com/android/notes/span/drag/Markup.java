/*
 * Records one character style with its start and end offsets so it can be set again later. attach
 * applies it as an exclusive-exclusive span only when both offsets lie within the editable's
 * length; otherwise it does nothing.
 */
package com.android.notes.span.drag;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * Markup, record a style span
 *
 */
public class Markup {

    CharacterStyle markup;

    int start;

    int end;

    public Markup(CharacterStyle markup, int start, int end) {
        this.markup = markup;
        this.start = start;
        this.end = end;
    }

    public void attach(Editable editable) {
        if (start <= editable.length() && end <= editable.length()) {
            editable.setSpan(markup, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}

/*
 * An underline span that reports font-style type 3. When duplicated or asked for its supported
 * style, it yields NotesUnderlineSpan rather than its own class.
 */
package com.android.notes.span;

import android.text.style.UnderlineSpan;

import spanhandler.DuplicableSpan;

import spanapi.DividerStyleable;

import com.android.notes.span.fontstyle.FontStyleable;

public class TextBoxUnderLineSpan extends UnderlineSpan implements DividerStyleable, FontStyleable, DuplicableSpan {
    @Override
    public NotesUnderlineSpan duplicate() {
        return new NotesUnderlineSpan();
    }

    @Override
    public int getStyleType() {
        return 3;
    }

    @Override
    public Class getSupportedStyle() {
        return NotesUnderlineSpan.class;
    }
}

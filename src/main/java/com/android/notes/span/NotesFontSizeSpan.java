package com.android.notes.span;

import android.text.style.RelativeSizeSpan;

/**
 * Relative size span that also carries a fontSize value. count() returns 6.
 */
public class NotesFontSizeSpan extends RelativeSizeSpan implements SpanCountProvider {
    private int fontSize = 1;

    public NotesFontSizeSpan(float proportion, int fontSize) {
        super(proportion);
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return fontSize;
    }

    @Override
    public int count() {
        return 6;
    }
}

package com.android.notes.templet;

import android.text.SpannableStringBuilder;

/**
 * Copies of a note's text, spans included, that later edits of the text leave unchanged.
 */
public final class TempletTextUtils {
    private TempletTextUtils() {
    }

    public static CharSequence copyText(CharSequence text) {
        return text == null ? null : new SpannableStringBuilder(text);
    }
}

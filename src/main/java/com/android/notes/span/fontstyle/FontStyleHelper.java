package com.android.notes.span.fontstyle;

import android.widget.EditText;

import com.android.notes.widget.LinedEditText;

/**
 * Ends the font-style editing of a text when the editor leaves edit mode: the selection watch that
 * a style button started stops.
 */
public final class FontStyleHelper {
    private FontStyleHelper() {
    }

    public static void finishEditing(EditText editText) {
        if (editText instanceof LinedEditText) {
            ((LinedEditText) editText).stopSelectionWatcher();
        }
    }
}

package com.android.notes.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.Layout;
import android.text.style.ImageSpan;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Tells a long press on a picture of the note from one on its text: the press lands on a picture
 * when the character under it carries an image span.
 */
public final class LongClickHelper {
    private static final LongClickHelper INSTANCE = new LongClickHelper();

    private LongClickHelper() {
    }

    public static LongClickHelper getInstance() {
        return INSTANCE;
    }

    /** True when the press at (x, y) of the edit text falls on a picture. */
    public boolean handleLongClick(EditText editText, float x, float y, Activity activity, Fragment host) {
        Layout layout = editText.getLayout();
        Editable text = editText.getText();
        if (layout == null || text == null || text.length() == 0 || activity == null || host == null) {
            return false;
        }
        int line = layout.getLineForVertical((int) y - editText.getTotalPaddingTop() + editText.getScrollY());
        int offset = layout.getOffsetForHorizontal(line, x - editText.getTotalPaddingLeft() + editText.getScrollX());
        int start = Math.max(0, Math.min(offset, text.length() - 1));
        return text.getSpans(start, start + 1, ImageSpan.class).length > 0;
    }
}

package com.android.notes.templet;

import android.view.View;
import android.widget.EditText;

/**
 * The template panel and the templates of a note: hiding the panel, and laying the templates out
 * again in the note's colour.
 */
public final class TempletHelper {
    private TempletHelper() {
    }

    public static void hide(View templateView) {
        if (templateView != null) {
            templateView.setVisibility(View.GONE);
        }
    }

    public static void applyNoteColor(EditText editText, int color) {
        TempletUtils.setSkinBg(color);
        if (editText != null) {
            TempletUtils.refresh(editText, 0);
        }
    }
}

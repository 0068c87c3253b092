/*
 * Scrolls the note's scroll view until the text line at the editor's selection end is on screen;
 * it does nothing without both views or before the text has a layout.
 */
package com.android.notes.templet;

import android.graphics.Rect;
import android.text.Layout;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * Scrolls the note so that the line holding the cursor shows.
 */
public final class TempletScrollHelper {
    private TempletScrollHelper() {
    }

    public static void scrollToCursor(EditText editText, ScrollView scrollView) {
        Layout layout = editText == null ? null : editText.getLayout();
        if (layout == null || scrollView == null) {
            return;
        }
        // A selection end of -1 (no selection) becomes offset 0, so the first line is used.
        int line = layout.getLineForOffset(Math.max(0, editText.getSelectionEnd()));
        Rect rect = new Rect(0, layout.getLineTop(line), editText.getWidth(), layout.getLineBottom(line));
        // Layout coordinates start below the top padding, so the rectangle is shifted into the
        // editor's own coordinates, which the scroll view expects.
        rect.offset(0, editText.getTotalPaddingTop());
        scrollView.requestChildRectangleOnScreen(editText, rect, false);
    }
}

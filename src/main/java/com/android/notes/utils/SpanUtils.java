package com.android.notes.utils;

import android.text.Editable;
import android.widget.TextView;

/**
 * Removes from a text field the spans of the given kinds that cover a position.
 */
public class SpanUtils {

    public static void removeSpansAt(TextView textView, int position, Class<?>... types) {
        if (textView == null || types == null) {
            return;
        }
        Editable editable = textView.getEditableText();
        if (editable == null) {
            return;
        }
        for (Class<?> type : types) {
            for (Object span : editable.getSpans(position, position, type)) {
                editable.removeSpan(span);
            }
        }
    }
}

package com.android.notes.utils;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.widget.EditText;

/**
 * Where a dragged divider or template may go in the editor's text without landing inside an
 * attachment or a styled block, and the clean-up after a placeholder was inserted.
 */
public class SpanEditUtils {

    /**
     * The end of the attachment (replacement span) that pos falls inside; -1 when pos is not
     * inside one.
     */
    public static int findSpanPosition(EditText editText, int pos) {
        int found = findEnd(editText, pos, ReplacementSpan.class);
        return found > pos ? found : -1;
    }

    /** pos, moved to the end of any span of these types it falls inside. */
    public static int findSpanPositionForTypes(EditText editText, int pos, Class<?>... types) {
        int result = pos;
        for (Class<?> type : types) {
            result = Math.max(result, findEnd(editText, pos, type));
        }
        return result;
    }

    private static int findEnd(EditText editText, int pos, Class<?> type) {
        if (editText == null || editText.getText() == null) {
            return -1;
        }
        Editable text = editText.getText();
        int end = -1;
        for (Object span : text.getSpans(pos, pos, type)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            if (spanStart < pos && pos < spanEnd) {
                end = Math.max(end, spanEnd);
            }
        }
        return end;
    }

    /**
     * Drops the spans an insert left empty (start equal to end), except the zero-width marks
     * (SPAN_MARK_MARK / SPAN_POINT_POINT) that are meant to be empty.
     */
    public static void fixSpans(Editable editable) {
        if (editable == null) {
            return;
        }
        for (Object span : editable.getSpans(0, editable.length(), Object.class)) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            int pointMark = editable.getSpanFlags(span) & Spanned.SPAN_POINT_MARK_MASK;
            if (start == end && pointMark != Spanned.SPAN_MARK_MARK && pointMark != Spanned.SPAN_POINT_POINT) {
                editable.removeSpan(span);
            }
        }
    }
}

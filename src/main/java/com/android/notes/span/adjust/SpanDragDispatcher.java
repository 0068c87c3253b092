package com.android.notes.span.adjust;

import android.text.Editable;
import android.text.Spanned;
import android.widget.EditText;

import dragevent.DragEventUtils;

/**
 * A span (a divider, a template) dragged to another place of the text. The dispatch status is 0
 * with no span drag, 2 while a span is dragged and 3 once its drag was cancelled over a paragraph.
 * While a span moves, the text changes are its own, not the user's (isAdjusting).
 */
public final class SpanDragDispatcher {
    private static int sDispatchStatus;
    private static boolean sAdjusting;

    private SpanDragDispatcher() {
    }

    public static int getDispatchStatus() {
        return sDispatchStatus;
    }

    public static void setDispatchStatus(int status) {
        sDispatchStatus = status;
    }

    /** The span the drag in progress carries, or null. */
    public static Object getDraggingSpan() {
        return DragEventUtils.getDraggingSpan();
    }

    public static boolean isAdjusting() {
        return sAdjusting;
    }

    /**
     * Moves the span, with the text it covers, to the offset of the edit text. A span of another
     * class than the one given, or one not in the text, stays where it is.
     */
    public static void moveSpan(Class spanClass, Object span, EditText editText, int offset) {
        if (!spanClass.isInstance(span) || editText == null) {
            return;
        }
        Editable text = editText.getEditableText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        if (start < 0 || (offset >= start && offset <= end)) {
            return;
        }
        sAdjusting = true;
        try {
            CharSequence covered = text.subSequence(start, end).toString();
            text.removeSpan(span);
            text.delete(start, end);
            int target = offset > end ? offset - (end - start) : offset;
            target = Math.max(0, Math.min(target, text.length()));
            text.insert(target, covered);
            text.setSpan(span, target, target + covered.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setSelection(target + covered.length());
        } finally {
            sAdjusting = false;
        }
    }
}

package com.vivo.markable.spanvisitor;

import android.text.Editable;
import android.text.Spannable;

/**
 * Visitor to replace style in spans.
 */
public interface ReplaceStyleVisitor {
    /**
     * Visit the spans and replace the specific type of spans.
     *
     * @param type            type of spans to visit.
     * @param editableSpanned spanned to visit.
     */
    default void visit(Class type, Editable editableSpanned) {
        // The array is a snapshot, so adding and removing spans inside the loop does not change
        // what is iterated.
        Object[] spans = editableSpanned.getSpans(0, editableSpanned.length(), type);
        for (Object span : spans) {
            // A null result removes the span without replacement; an array result sets every
            // element over the same range.
            Object newSpan = replace(span);
            int start = editableSpanned.getSpanStart(span);
            int end = editableSpanned.getSpanEnd(span);
            if (newSpan != null) {
                if (newSpan.getClass().isArray()) {
                    for (Object object : (Object[]) newSpan) {
                        editableSpanned.setSpan(object, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    editableSpanned.setSpan(newSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Removed only after start and end were read; both read -1 once the span is gone.
            editableSpanned.removeSpan(span);
        }
    }


    /**
     * Replace the span to the new one.
     * @param original span to replace
     * @return new span
     */
    Object replace(Object original);
}

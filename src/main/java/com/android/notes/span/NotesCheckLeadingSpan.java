/*
 * Standard indent span with separate first-line and rest-of-paragraph margins, tagged with count()
 * 9; it draws nothing in the margin.
 */
package com.android.notes.span;

import android.text.style.LeadingMarginSpan;

public class NotesCheckLeadingSpan extends LeadingMarginSpan.Standard implements SpanCountProvider {
    public NotesCheckLeadingSpan(int first, int rest) {
        super(first, rest);
    }

    @Override
    public int count() {
        return 9;
    }
}

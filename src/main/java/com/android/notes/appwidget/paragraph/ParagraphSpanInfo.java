/*
 * Describes a span by start, offset and length, and orders spans by offset alone, so two spans
 * with equal offsets compare as 0 even when their start or length differ.
 */
package com.android.notes.appwidget.paragraph;

import com.android.notes.utils.Logger;

public class ParagraphSpanInfo implements Comparable{

    public int start;
    public int offset;
    public int length;

    @Override
    public int compareTo(Object o) {
        return compareOffset((ParagraphSpanInfo) o);
    }

    public ParagraphSpanInfo(int start, int offset, int length) {
        this.start = start;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public String toString() {
        return "" + start + ":" + offset + ":" + length;
    }

    /**
     * A null argument is logged and gives -1, placing this span before it.
     */
    public int compareOffset(ParagraphSpanInfo o) {
        if (o == null) {
            Logger.widgetDebugIfEnabled("ParagraphSpanInfo","<compareTo> ParagraphSpanInfo is null!!");
            return -1;
        }
        return Integer.compare(this.offset, o.offset);
    }
}

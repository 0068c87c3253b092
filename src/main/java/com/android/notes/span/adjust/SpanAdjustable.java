package com.android.notes.span.adjust;

/**
 * A card span that can be shown compact and follows the note's skin.
 */
public interface SpanAdjustable {

    boolean isCompact();

    void setCompact(boolean compact);

    void setSkinBackground(int background);
}

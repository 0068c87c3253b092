package com.android.notes.span.adjust;

/**
 * One color a style span can take: the color it draws with, the key stored in the note and the
 * name written into the tagged text.
 */
public interface SpanColorOption {

    int getColorInt();

    int getKeyInt();

    String getName();
}

package com.android.notes.span.base;

/**
 * A span that stands alone in its block and says what replaces it in plain text.
 */
public interface SpanValidator {

    /** The text that stands for the span in plain text. */
    String getReplacement();

    /** The given text with the span's own text taken out. */
    String replaceText(String value);

    boolean isBlockSpan();
}

package com.android.notes.span.base;

import com.android.notes.span.fontstyle.FontStyleable;

/**
 * One of the basic character styles of the text (bold, italic, underline, strikethrough), as
 * opposed to the tag styles and the spans that replace text.
 */
public interface BaseStyleSpan extends FontStyleable {
}

package com.android.notes.span.fontstyle;

import spanapi.DividerStyleable;

/**
 * A span that is one font style of the text (1 bold, 2 italic, 3 underline, 4 strikethrough,
 * 5 mark, 6 size, 22 color...). Font style groups collect the type and value of each such span.
 */
public interface FontStyleable extends DividerStyleable {

    int getStyleType();

    /** The style's value (a size or a color); styles without a value give 0. */
    default int getStyleValue() {
        return 0;
    }
}

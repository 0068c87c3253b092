package com.android.notes.span.base;

import com.android.notes.templet.TemplateItem;

/**
 * A span the user acts on as a file: its file, its title and placeholder text, and the part of it
 * at a touched point.
 */
public interface SpanActionHandler {

    /** The part of the span at (x, y) of its paragraph at position, or null. */
    TemplateItem findTemplateItem(int position, int x, int y);

    String getFilePath();

    String getTitle();

    /** The text shown while the span's content is not there yet. */
    String getPlaceholder();
}

/*
 * A background-color span for marks that also reports font-style type 5. Both constructors set
 * mode 1. duplicate copies only the color and tag. The no-argument form reads the yellow mark
 * color from the application instance, so that instance must already exist.
 */
package com.android.notes.span;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;

import com.android.notes.span.fontstyle.FontStyleable;

public class NotesMarkableSpan extends NotesBackgroundColorSpan implements FontStyleable {
    public NotesMarkableSpan(int color) {
        super(color);
        this.mode = 1;
    }

    @Override
    public int getStyleType() {
        return 5;
    }

    @Override
    public NotesMarkableSpan duplicate() {
        NotesMarkableSpan notesMarkableSpan = new NotesMarkableSpan(this.bgColor);
        notesMarkableSpan.setTag(this.tag);
        return notesMarkableSpan;
    }

    public NotesMarkableSpan() {
        this(NotesBaseApplication.getInstance().getApplicationContext().getColor(R.color.note_mark_yellow_color));
        this.mode = 1;
    }
}

/*
 * Background highlight span reported as style type 5, taking a color from the application's
 * resources when none is given.
 */
package com.android.notes.span;

import com.android.notes.NotesBaseApplication;

public class NotesDeepMarkableSpan extends NotesBackgroundColorSpan {
    public NotesDeepMarkableSpan(int color) {
        super(color);
    }

    public NotesDeepMarkableSpan() {
        super(NotesBaseApplication.getInstance().getColor(2131100495));
    }

    @Override
    public int getStyleType() {
        return 5;
    }

    @Override
    public NotesDeepMarkableSpan duplicate() {
        // Copies both the color and the tag so the duplicate carries the same mark.
        NotesDeepMarkableSpan notesDeepMarkableSpan = new NotesDeepMarkableSpan(this.bgColor);
        notesDeepMarkableSpan.setTag(this.tag);
        return notesDeepMarkableSpan;
    }
}

/*
 * Pad variant of the note list item; setItemFocused toggles highlighting on its list view, which
 * must be a PadShadowLayout or the cast throws.
 */
package com.android.notes;

import android.content.Context;
import android.util.AttributeSet;

import com.android.notes.widget.PadShadowLayout;

public class PadNoteListItem extends NoteListItem {
    public PadNoteListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setItemFocused(boolean focused) {
        ((PadShadowLayout) getNoteListView()).setHighlighted(focused);
    }
}

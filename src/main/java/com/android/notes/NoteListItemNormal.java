/*
 * A plain list item that only passes its context and attributes through to NoteListItem.
 */
package com.android.notes;

import android.content.Context;
import android.util.AttributeSet;

public class NoteListItemNormal extends NoteListItem {

    public NoteListItemNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}

package com.android.notes.widget.common.list;

/**
 * The event the editor posts when it saved a note, for the note list to animate the change: the
 * note's id and the action (1 added, 2 modified).
 */
public class ListSelectionHelper {
    private long noteId = -1;
    private int action;

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setAction(int action) {
        this.action = action;
    }
}

package com.android.notes;

/**
 * The editor page of EditNote, the older host: the page EditWidget shows (EditWidgetFragment),
 * filled from EditNote's note item.
 */
public class EditNoteFragment extends EditWidgetFragment {

    /** Set by EditNote when the microphone was refused for a recording started from the page. */
    public boolean dragDirty;

    public void setNoteItem(EditNote.NoteItem noteItem) {
        EditWidget.NoteItem item = new EditWidget.NoteItem();
        item.action = noteItem.action;
        item.position = noteItem.position;
        item.operation = noteItem.folderPosition;
        item.noteId = noteItem.noteId;
        item.isRecycle = noteItem.isRecycle;
        restoreState(item);
    }
}

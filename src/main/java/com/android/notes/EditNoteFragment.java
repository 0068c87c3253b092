package com.android.notes;

import android.app.Activity;
import android.content.Context;

/**
 * The editor page of EditNote, the older host: the page EditWidget shows (EditWidgetFragment),
 * filled from EditNote's note item.
 */
public class EditNoteFragment extends EditWidgetFragment {

    /** Set by EditNote when the microphone was refused for a recording started from the page. */
    public boolean dragDirty;

    /** The host's context, which the title tap counter's toasts read. */
    Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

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

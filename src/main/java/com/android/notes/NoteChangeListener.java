/*
 * Whenever the note changes, refreshes the fragment's content with the current content read from
 * the note controller's editor.
 */
package com.android.notes;

import hf.BarAnchorHelper;

class NoteChangeListener implements BarAnchorHelper {
    final EditNoteFragment fragment;

    NoteChangeListener(EditNoteFragment editNoteFragment) {
        this.fragment = editNoteFragment;
    }

    @Override
    public void onNoteChanged() {
        EditNoteFragment editNoteFragment = this.fragment;
        editNoteFragment.refreshContent(editNoteFragment.noteController.getNoteEditor().getContent());
    }
}

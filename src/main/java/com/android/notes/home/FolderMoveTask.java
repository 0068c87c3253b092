/*
 * Folder picker dialog that carries the move context: fragment, selected note ids and guids, the
 * shared set of moved folder ids, and a source tag. When a folder is picked, it leaves
 * multi-select and defers the actual move to a FolderMoveRunnable.
 */
package com.android.notes.home;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.sidebar.NotesFolderEntity;

import java.util.Set;

import picker.FolderPickerDialog;

class FolderMoveTask extends FolderPickerDialog {
    final HomeFragment fragment;
    final long[] noteIds;
    final Set movedFolderIds;
    final String[] noteGuids;
    final String sourceTag;

    FolderMoveTask(HomeFragment fragment, FragmentActivity activity, long currentFolderId, long[] noteIds, Set movedFolderIds, String[] noteGuids, String sourceTag) {
        super(activity, currentFolderId);
        this.fragment = fragment;
        this.noteIds = noteIds;
        this.movedFolderIds = movedFolderIds;
        this.noteGuids = noteGuids;
        this.sourceTag = sourceTag;
    }

    @Override
    protected void onFolderPicked(NotesFolderEntity entity) {
        // The note ids and guids were captured at construction, so leaving multi-select here does
        // not lose the notes to move.
        this.fragment.exitMultiSelect(false);
        // The move runs on the UI thread 200 ms after multi-select has been left, rather than
        // inside the picker callback.
        this.fragment.rootView.postDelayed(new FolderMoveRunnable(this, entity), 200L);
    }
}

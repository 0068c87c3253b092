/*
 * Second half of a folder move, posted by FolderMoveTask after a folder is picked. It shows a
 * message dialog for multi-note moves and records the target folder name and id. It then asks the
 * fragment to batch-move the notes and dispatches a FolderMoveRequest with the note ids and folder
 * guid.
 */
package com.android.notes.home;

import com.android.notes.home.interaction.HomeInteraction;
import com.android.notes.sidebar.NotesFolderEntity;

class FolderMoveRunnable implements Runnable {
    final FolderMoveTask task;
    final NotesFolderEntity entity;

    FolderMoveRunnable(FolderMoveTask task, NotesFolderEntity entity) {
        this.task = task;
        this.entity = entity;
    }

    @Override
    public void run() {
        // A single-note move skips the dialog; two or more notes show it before the move starts.
        if (this.task.noteIds.length > 1) {
            HomeFragment fragment = this.task.fragment;
            fragment.showMessageDialog(fragment.getString(2131758069));
        }

        this.task.fragment.selectionState.setTargetFolderName(this.entity.getNewFolderName());
        // The long folder id is narrowed to int before it joins the shared set, so ids outside int
        // range are truncated.
        this.task.movedFolderIds.add((int)this.entity.getFolderId());
        this.task.fragment.batchMoveNotes(this.task.noteIds, this.task.noteGuids, this.entity.getFolderId(), this.entity.getGuid(), this.task.movedFolderIds, this.task.sourceTag);
        this.task.fragment.interactionHelper.dispatcher.dispatch(new HomeInteraction.FolderMoveRequest(this.task.noteIds, this.entity.getGuid()));
    }
}

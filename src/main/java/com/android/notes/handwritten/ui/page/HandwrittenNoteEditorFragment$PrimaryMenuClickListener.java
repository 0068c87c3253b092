/*
 * Maps primary menu clicks to fragment actions: index 0 starts the insert flow with true, index 1
 * shares the note currently held by the view model, and any other index does nothing.
 */
package com.android.notes.handwritten.ui.page;

import com.android.notes.handwritten.utils.HandwrittenManager;

/**
 * Click listener for primary menu items.
 */
class HandwrittenNoteEditorFragment$PrimaryMenuClickListener implements HandwrittenManager.ItemClickListener {
    final HandwrittenNoteEditorFragment fragment;

    HandwrittenNoteEditorFragment$PrimaryMenuClickListener(HandwrittenNoteEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int index) {
        switch (index) {
            case 0:
                fragment.startInsertFlow(true);
                break;
            case 1:
                fragment.noteExportHelper.shareNote(fragment.viewModel.noteRef.get());
                break;
            default:
                break;
        }
    }
}

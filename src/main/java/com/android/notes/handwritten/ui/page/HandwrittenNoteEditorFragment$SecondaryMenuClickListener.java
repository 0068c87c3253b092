/*
 * Maps secondary menu clicks to fragment actions: index 0 starts the insert flow with false, index
 * 1 prints the note currently held by the view model, and any other index is ignored.
 */
package com.android.notes.handwritten.ui.page;

import com.android.notes.handwritten.utils.HandwrittenManager;

/**
 * Click listener for secondary menu items.
 */
class HandwrittenNoteEditorFragment$SecondaryMenuClickListener implements HandwrittenManager.ItemClickListener {
    final HandwrittenNoteEditorFragment fragment;

    HandwrittenNoteEditorFragment$SecondaryMenuClickListener(HandwrittenNoteEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int index) {
        switch (index) {
            case 0:
                fragment.startInsertFlow(false);
                break;
            case 1:
                fragment.noteExportHelper.printNote(fragment.viewModel.noteRef.get());
                break;
            default:
                break;
        }
    }
}

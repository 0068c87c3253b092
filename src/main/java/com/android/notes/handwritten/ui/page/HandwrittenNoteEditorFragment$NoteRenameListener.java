/*
 * Handles the result of a page rename. On success it rebinds layers to pageGuid, calls the page
 * operator's O(), then tells the adapter that every page changed except the one whose guid equals
 * renamedPageGuid. A failed rename does nothing.
 */
package com.android.notes.handwritten.ui.page;

import com.android.notes.handwritten.data.bean.HandwrittenPage;

import java.util.Iterator;

import p7.PageOperator;

class HandwrittenNoteEditorFragment$NoteRenameListener implements PageOperator.RenameCallback {
    final HandwrittenNoteEditorFragment fragment;

    HandwrittenNoteEditorFragment$NoteRenameListener(HandwrittenNoteEditorFragment handwrittenNoteEditorFragment) {
        this.fragment = handwrittenNoteEditorFragment;
    }

    @Override // p7.PageOperator.RenameCallback
    public void onRenameResult(boolean success, String pageGuid, String renamedPageGuid) {
        if (success) {
            this.fragment.bindLayersToPage(pageGuid);
            this.fragment.pageOperator.O();
            Iterator it = this.fragment.pageAdapter.getPages().iterator();
            while (it.hasNext()) {
                HandwrittenPage handwrittenPage = (HandwrittenPage) it.next();
                // The renamed page is skipped. Each other page's adapter position comes from
                // findPageIndexByGuid, not from the loop count.
                if (!handwrittenPage.getGuid().equals(renamedPageGuid)) {
                    this.fragment.pageAdapter.notifyItemChanged(this.fragment.findPageIndexByGuid(handwrittenPage.getGuid()));
                }
            }
        }
    }
}

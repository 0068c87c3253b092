/*
 * Sets grid span sizes for the fragment's list; with isRightToLeft false, every position takes one
 * span.
 */
package com.android.notes;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.notes.widget.NotesGridLayoutManager;

class NotesSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final EditNoteFragment fragment;
    final boolean isRightToLeft;
    final NotesGridLayoutManager val$layoutManager;

    NotesSpanSizeLookup(EditNoteFragment editNoteFragment, boolean z, NotesGridLayoutManager notesGridLayoutManager) {
        this.fragment = editNoteFragment;
        this.isRightToLeft = z;
        this.val$layoutManager = notesGridLayoutManager;
    }

    @Override
    public int getSpanSize(int i) {
        boolean z = this.isRightToLeft;
        // With the flag set, the position equal to the adapter's item count, one past the last
        // item, takes the full span count. Every other position takes 2 spans.
        if (z && i == this.fragment.listAdapter.getItemCount()) {
            return this.val$layoutManager.getSpanCount();
        }
        if (z) {
            return 2;
        }
        return 1;
    }
}

/*
 * Captures a list of items and three long values, then scrolls the fragment's note editor to those
 * items 300 ms after run. If the fragment's empty view is showing, it instead parks a
 * DelayedScrollRetry in the fragment's pendingRunnable to repeat the same scroll later. A null
 * list does nothing.
 */
package com.android.notes;

import java.util.ArrayList;

class DelayedScrollTask implements Runnable {
    final long firstValue;
    final EditNoteFragment fragment;
    final ArrayList items;
    final long secondValue;
    final long thirdValue;

    DelayedScrollTask(EditNoteFragment editNoteFragment, ArrayList arrayList, long j, long j2, long j3) {
        this.fragment = editNoteFragment;
        this.items = arrayList;
        this.firstValue = j;
        this.secondValue = j2;
        this.thirdValue = j3;
    }

    private void scrollToItems(ArrayList arrayList, long j, long j2, long j3) {
        this.fragment.scrollToItems(arrayList, true, j, j2, j3);
    }

    @Override
    public void run() {
        if (this.items != null) {
            // 0 is View.VISIBLE, so a missing, invisible or gone empty view lets the scroll go
            // ahead.
            if (this.fragment.emptyView == null || this.fragment.emptyView.getVisibility() != 0) {
                this.fragment.noteEditText.postDelayed(() -> scrollToItems(this.items, this.firstValue, this.secondValue, this.thirdValue), 300);
            } else {
                // Defer until the empty view is no longer shown
                EditNoteFragment editNoteFragment = this.fragment;
                editNoteFragment.pendingRunnable = new DelayedScrollRetry(this);
            }
        }
    }
}

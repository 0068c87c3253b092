/*
 * Second-attempt scroll for a DelayedScrollTask: when run, it waits 300 ms on the fragment's note
 * editor and then asks the fragment to scroll to the task's items using the task's three stored
 * values.
 */
package com.android.notes;

import java.util.ArrayList;

class DelayedScrollRetry implements Runnable {
    final DelayedScrollTask this$1;

    DelayedScrollRetry(DelayedScrollTask this$1) {
        this.this$1 = this$1;
    }

    private void scrollToItems(ArrayList arrayList, long j, long j2, long j3) {
        EditNoteFragment editNoteFragment = this.this$1.fragment;
        editNoteFragment.scrollToItems(arrayList, true, j, j2, j3);
    }

    @Override
    public void run() {
        DelayedScrollTask delayedScrollTask = this.this$1;
        delayedScrollTask.fragment.noteEditText.postDelayed(() -> scrollToItems(delayedScrollTask.items, delayedScrollTask.firstValue, delayedScrollTask.secondValue, delayedScrollTask.thirdValue), 300);
    }
}

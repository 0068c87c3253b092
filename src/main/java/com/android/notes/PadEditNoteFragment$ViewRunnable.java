package com.android.notes;

import android.view.View;

/**
 * Runnable that runs initViewBindings on the captured view whenever it is posted.
 */
class PadEditNoteFragment$ViewRunnable implements Runnable {
    final PadEditNoteFragment this$0;
    final View val$view;

    PadEditNoteFragment$ViewRunnable(PadEditNoteFragment padEditNoteFragment, View view) {
        this.this$0 = padEditNoteFragment;
        this.val$view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.this$0.initViewBindings(this.val$view);
    }
}

/*
 * Runnable that calls the fragment's initViewBindings with the view captured at construction, so
 * the binding happens when the runnable runs rather than when it is created.
 */
package com.android.notes;

import android.view.View;

class PadEditNoteFragment$ViewRunnable implements Runnable {
    final PadEditNoteFragment fragment;
    final View view;

    PadEditNoteFragment$ViewRunnable(PadEditNoteFragment padEditNoteFragment, View view) {
        this.fragment = padEditNoteFragment;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.initViewBindings(this.view);
    }
}

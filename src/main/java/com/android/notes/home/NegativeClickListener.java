/*
 * Dialog button handler that calls deleteNotes(false) on the fragment.
 */
package com.android.notes.home;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final HomeFragment fragment;

    NegativeClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.deleteNotes(false);
    }
}

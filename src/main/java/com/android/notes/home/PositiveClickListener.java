/*
 * Dialog button handler that calls deleteNotes(true) on the fragment.
 */
package com.android.notes.home;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final HomeFragment fragment;

    PositiveClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.deleteNotes(true);
    }
}

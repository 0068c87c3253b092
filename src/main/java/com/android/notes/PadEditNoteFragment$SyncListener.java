/*
 * Sync callback for the pad note editor: on success it passes the id of the note held by the
 * fragment's mSLHelper to hasPendingResult, and failures are ignored.
 */
package com.android.notes;

import sync.SyncCallback;

class PadEditNoteFragment$SyncListener implements SyncCallback {
    final PadEditNoteFragment fragment;

    PadEditNoteFragment$SyncListener(PadEditNoteFragment padEditNoteFragment) {
        this.fragment = padEditNoteFragment;
    }

    @Override // sync.SyncCallback
    public void onSuccess() {
        this.fragment.hasPendingResult(this.fragment.mSLHelper.getNoteInfo().getId());
    }

    @Override // sync.SyncCallback
    public void onFail(int errorCode, String errorMessage) {
    }
}

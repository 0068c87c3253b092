package com.android.notes;

import sync.SyncCallback;

class PadEditNoteFragment$SyncListener implements SyncCallback {
    final PadEditNoteFragment this$0;

    PadEditNoteFragment$SyncListener(PadEditNoteFragment padEditNoteFragment) {
        this.this$0 = padEditNoteFragment;
    }

    @Override // sync.SyncCallback
    public void onSuccess() {
        this.this$0.hasPendingResult(this.this$0.mSLHelper.getNoteInfo().getId());
    }

    @Override // sync.SyncCallback
    public void onFail(int errorCode, String errorMessage) {
    }
}

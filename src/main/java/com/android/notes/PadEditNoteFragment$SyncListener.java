package com.android.notes;

import ad.SyncCallback;

class PadEditNoteFragment$SyncListener implements SyncCallback {
    final PadEditNoteFragment this$0;

    PadEditNoteFragment$SyncListener(PadEditNoteFragment padEditNoteFragment) {
        this.this$0 = padEditNoteFragment;
    }

    @Override // ad.SyncCallback
    public void onSyncCompleted() {
        this.this$0.hasPendingResult(this.this$0.mPresenter.getSession().getNoteId());
    }
}

/*
 * Click handler for the sync-finish tip's button: it cancels that tip's timed close, calls
 * H(false) on the layout, opens the all-notes folder, then restores the header's loading look one
 * second later.
 */
package com.android.notes.home;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    private final HomeCloudSync homeCloudSync;

    RetryClickListener(HomeCloudSync homeCloudSync) {
        this.homeCloudSync = homeCloudSync;
    }

    private void resetLoading() {
        this.homeCloudSync.turnToSyncLoading();
    }

    @Override
    public void onClick(View view) {
        // hide the finish tip and open the folder with all notes
        this.homeCloudSync.handler.removeCallbacks(this.homeCloudSync.runnable);
        this.homeCloudSync.pullToRefreshLayout.H(false);
        this.homeCloudSync.openAllNotesFolder();
        this.homeCloudSync.handler.postDelayed(this::resetLoading, 1000);
    }
}

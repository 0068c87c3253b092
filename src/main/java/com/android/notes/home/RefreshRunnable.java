/*
 * Runnable that returns the given HomeCloudSync header to its loading look when run.
 */
package com.android.notes.home;

class RefreshRunnable implements Runnable {
    private final HomeCloudSync homeCloudSync;

    RefreshRunnable(HomeCloudSync homeCloudSync) {
        this.homeCloudSync = homeCloudSync;
    }

    @Override
    public void run() {
        this.homeCloudSync.turnToSyncLoading();
    }
}

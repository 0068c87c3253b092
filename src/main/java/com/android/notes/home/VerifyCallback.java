/*
 * Receives the account verification result for HomeCloudSync. A true result puts the header back
 * in its loading look and restarts sync with HomeCloudSync as callback. A false result changes
 * nothing, so the verify tip and its button stay on screen for another try.
 */
package com.android.notes.home;

import android.view.View;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;

import sync.AccountVerifier;
import sync.NoteSyncManager;

class VerifyCallback implements AccountVerifier.OnVerifyListener {
    private final HomeCloudSync homeCloudSync;

    VerifyCallback(HomeCloudSync homeCloudSync) {
        this.homeCloudSync = homeCloudSync;
    }

    @Override
    public void onVerified(boolean verified) {
        LogUtils2.d("HomeCloudSync", "verifySuccess  = " + verified);
        if (verified) {
            this.homeCloudSync.titleText.setText(this.homeCloudSync.activity.getResources().getString(R.string.sync_on));
            this.homeCloudSync.progressBar.setVisibility(View.VISIBLE);
            this.homeCloudSync.actionText.setVisibility(View.GONE);
            NoteSyncManager.getInstance().startSync(true, this.homeCloudSync.activity, this.homeCloudSync);
        }
    }
}

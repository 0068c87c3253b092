package com.android.notes;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import sync.SyncCallback;

/**
 * Hears the end of a note's cloud share being cancelled: a failure is told to the user.
 */
public class ShareCancelCallback implements SyncCallback {
    private final Fragment host;

    public ShareCancelCallback(Fragment host) {
        this.host = host;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFail(int errorCode, String errorMessage) {
        if (host.isAdded() && errorMessage != null) {
            Toast.makeText(host.requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}

package com.android.notes.db;

import android.content.Context;

import com.android.notes.utils.PrivacyUtils;

import prefs.PrefsProvider;

/**
 * Stores the first-run decision: whether the user protocol is agreed, and the authorisation
 * state (PrivacyUtils.AuthState value) that the privacy provider reports.
 */
public final class DatabaseManager {
    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public void update(Context context, int userProtocolAgreed, int authState) {
        if (context == null) {
            return;
        }
        PrefsProvider.getPreferences(context, "notes_preferences").edit()
                .putBoolean("agreement_user_protocol", userProtocolAgreed == 1).apply();
        PrivacyUtils.setAuthState(context, PrivacyUtils.AuthState.fromValue(authState));
    }
}

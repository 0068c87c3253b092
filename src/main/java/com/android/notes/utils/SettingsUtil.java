package com.android.notes.utils;

import android.content.Context;

/**
 * The user's answer to the first-run agreement, kept in the app's "note_file" preferences.
 */
public class SettingsUtil {
    private static final String PREFS = "note_file";
    private static final String KEY_USER_AGREED = "user_agreed";

    public static void setUserAgreed(Context context, boolean agreed) {
        ApplicationUtils.getApplicationContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_USER_AGREED, agreed).apply();
    }
}

package com.android.notes.utils;

import android.content.Context;

/**
 * The user's answer on the first-run agreement screen, kept so that a later start can tell it
 * (1: agreed to the full service).
 */
public class AgreeStateUtils {
    private static final String PREFS = "notes_preferences";
    private static final String KEY_AGREE_STATE = "agree_state";

    public static void update(Context context, int state) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_AGREE_STATE, state).apply();
    }
}

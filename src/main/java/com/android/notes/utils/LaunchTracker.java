/*
 * Records each start of the app in the private notes preferences: a running start count, the time
 * of the first start and the time of the latest one, all written in one edit and applied in the
 * background.
 */
package com.android.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's starts and keeps the time of the first and the latest one.
 */
public class LaunchTracker {
    private static final String PREFS = "notes_preferences";
    private static final String KEY_COUNT = "launch_count";
    private static final String KEY_FIRST = "first_launch_time";
    private static final String KEY_LAST = "last_launch_time";

    public static void onAppStart(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_COUNT, sp.getInt(KEY_COUNT, 0) + 1);
        // The first-start time is written only while its key is absent, so later starts keep the
        // earliest value.
        if (!sp.contains(KEY_FIRST)) {
            editor.putLong(KEY_FIRST, now);
        }
        editor.putLong(KEY_LAST, now);
        editor.apply();
    }
}

package com.android.notes.utils;

import android.content.Context;

/**
 * The application's start: init() when it begins, onInitFinished() as its last step. The time
 * between the two is logged.
 */
public class StartupTaskHelper {
    private static final String TAG = "StartupTaskHelper";
    private static volatile long startTime;

    public static void init(Context context) {
        startTime = android.os.SystemClock.elapsedRealtime();
    }

    public static void onInitFinished(Context context) {
        Logger.debug(TAG, "init finished in " + (android.os.SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}

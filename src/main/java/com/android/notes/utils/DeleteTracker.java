package com.android.notes.utils;

import android.os.SystemClock;

/**
 * When the user last deleted items (kept for the log of the data changes that follow).
 */
public class DeleteTracker {
    private static volatile long lastDeleteTime;

    public static void markDeleting() {
        lastDeleteTime = SystemClock.elapsedRealtime();
        Logger.debug("DeleteTracker", "deleting at " + lastDeleteTime);
    }
}

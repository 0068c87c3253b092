package com.android.notes.utils;

/**
 * Defaults of the data shared with other apps. Shared data is read straight from the notes
 * provider here, so there are no separate defaults to write; a reset only logs.
 */
public class ShareDbUtils {
    private static final String TAG = "ShareDbUtils";

    public static void resetDefault() {
        Logger.debug(TAG, "resetDefault");
    }
}

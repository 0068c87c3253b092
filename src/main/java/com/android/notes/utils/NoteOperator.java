package com.android.notes.utils;

import android.content.Context;

/**
 * Note-level operations.
 */
public class NoteOperator {

    /**
     * The vendor account-backup ("abe") status of the device; an ordinary phone has none, which is 0.
     */
    public static int getAbeStatus(Context context) {
        return 0;
    }
}

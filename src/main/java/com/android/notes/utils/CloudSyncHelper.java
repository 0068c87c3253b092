package com.android.notes.utils;

import android.content.Context;

/**
 * The cloud sync switch as the editor reads it (the same as {@link NotesUtils#isCloudSyncOpen}).
 */
public class CloudSyncHelper {
    private static volatile CloudSyncHelper sInstance;
    private final Context context;

    private CloudSyncHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CloudSyncHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CloudSyncHelper.class) {
                if (sInstance == null) {
                    sInstance = new CloudSyncHelper(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isSyncEnabled() {
        return NotesUtils.isCloudSyncOpen(context);
    }
}

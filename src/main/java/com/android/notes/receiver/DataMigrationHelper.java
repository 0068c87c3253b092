package com.android.notes.receiver;

import android.content.ContentResolver;
import android.content.Context;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScopedStorageUtils;

/**
 * The one-time copy of the notes' files at start-up: the pictures and recordings that the picture
 * and record rows still name in their old folder are moved into the app's scoped folder.
 */
public class DataMigrationHelper {
    private static final String TAG = "DataMigrationHelper";

    public static void migrate(ContentResolver resolver, Context context) {
        if (resolver == null || context == null) {
            return;
        }
        LogUtils2.d(TAG, "migrate");
        ScopedStorageUtils.judgeAndStartTransfer(context);
    }
}

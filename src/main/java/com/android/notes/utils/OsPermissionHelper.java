package com.android.notes.utils;

import android.content.Context;

/**
 * The system permission state the app follows, set up once at start with the application.
 */
public final class OsPermissionHelper {
    public static final OsPermissionHelper INSTANCE = new OsPermissionHelper();

    private Context appContext;

    private OsPermissionHelper() {
    }

    public void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }
}

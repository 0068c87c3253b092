package com.android.notes.utils;

import android.app.Application;
import android.content.Context;

import vivo.util.VLog;

/**
 * The app's preference files across file-based encryption: before the user unlocks, only device
 * storage is readable; once unlocked, the files written there move to the normal (credential)
 * storage. Also installs the crash logging that needs the preferences readable.
 */
public class PreferenceHelper {
    private static final String TAG = "PreferenceHelper";
    /** The preference files written before unlock. */
    private static final String[] PREFERENCE_FILES = {"notes_preferences", "note_file"};

    private static Application sApplication;
    private static boolean sCrashHandlerInstalled;

    public static void attach(Application application) {
        sApplication = application;
    }

    /** After the user unlocked. */
    public static void init(Application application) {
        sApplication = application;
    }

    /** Moves the preference files written to device storage into the normal storage. */
    public static void migrate() {
        Application app = sApplication;
        if (app == null) {
            return;
        }
        Context deviceContext = app.createDeviceProtectedStorageContext();
        for (String name : PREFERENCE_FILES) {
            if (!app.moveSharedPreferencesFrom(deviceContext, name)) {
                LogUtils2.w(TAG, "migrate failed: " + name);
            }
        }
    }

    /** Logs an uncaught exception before the default handler ends the process. */
    public static synchronized void initCrash() {
        if (sCrashHandlerInstalled) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            VLog.e("BBKNotes-" + TAG, "crash in " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
        sCrashHandlerInstalled = true;
    }
}

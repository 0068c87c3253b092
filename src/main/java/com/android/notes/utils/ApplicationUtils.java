package com.android.notes.utils;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

/**
 * The process's Application, as the framework holds it (the one Android created for this process).
 */
public class ApplicationUtils {

    public static Application getApplication() {
        return ActivityThread.currentApplication();
    }

    public static Context getApplicationContext(Context context) {
        if (context != null) {
            return context.getApplicationContext();
        }
        return getApplication();
    }
}

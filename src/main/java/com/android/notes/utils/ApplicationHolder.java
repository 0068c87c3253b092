/*
 * Resolves an application Context, preferring the one reachable from the given context and
 * otherwise using the stored Application, which stays null until setApplication runs.
 */
package com.android.notes.utils;

import android.app.Application;
import android.content.Context;

public class ApplicationHolder {
    private static Application applicationRef = null;
    public static Context getAppContext(Context context) {
        if (context != null) {
            return context.getApplicationContext();
        } else {
            return applicationRef;
        }
    }
    public static void setApplication(Application application) {
        applicationRef = application;
    }
}

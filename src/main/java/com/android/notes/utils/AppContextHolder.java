package com.android.notes.utils;

import android.app.Application;

/**
 * The application context, for code that has no context of its own. It is the process's
 * Application as the framework holds it.
 */
public class AppContextHolder {

    public static Application getContext() {
        return ApplicationUtils.getApplication();
    }

    public static Application get() {
        return ApplicationUtils.getApplication();
    }

    public static Application getInstance() {
        return ApplicationUtils.getApplication();
    }

    public static Application getAppContext() {
        return ApplicationUtils.getApplication();
    }
}

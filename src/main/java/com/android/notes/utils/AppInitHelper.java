package com.android.notes.utils;

import android.app.Application;

import com.android.notes.utils.mmkv.MMKVUtils;

import prefs.PrefsProvider;

/**
 * The first setup of the application: the preference stores learn the application context before
 * anything reads them.
 */
public class AppInitHelper {
    private static final String TAG = "AppInitHelper";

    public static void init(Application application) {
        if (application == null) {
            return;
        }
        PrefsProvider.init(application);
        MMKVUtils.init(application);
    }

    /**
     * The same for an application object made by hand before the framework created the real one
     * (the injected context stands behind it).
     */
    public static void initInjected(Application application, boolean injected) {
        LogUtils2.d(TAG, "initInjected injected=" + injected);
        if (application == null || application.getBaseContext() == null) {
            return;
        }
        init(application);
    }
}

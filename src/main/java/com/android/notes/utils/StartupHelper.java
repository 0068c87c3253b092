package com.android.notes.utils;

/**
 * The online part of the app's start: init() once the user allowed network access and agreed to
 * the service (the statistics are set up just before), start() once the user unlocked the
 * device. Both only record the state; the services themselves start from their own hosts.
 */
public class StartupHelper {
    private static final String TAG = "StartupHelper";
    private static volatile boolean initialized;

    public static void init() {
        initialized = true;
        Logger.debug(TAG, "init");
    }

    public static void start() {
        Logger.debug(TAG, "start, initialized=" + initialized);
    }
}

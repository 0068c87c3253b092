package com.android.notes.utils;

/**
 * The process's running state that the application class keeps: how many activities are
 * started (0 means the app is in the background), whether the next return to the foreground
 * skips its sync, and whether the application is still starting.
 */
public class AppRuntimeState {
    public static volatile int startedActivityCount;
    public static volatile boolean skipForegroundSync;
    public static volatile boolean isStarting;
}

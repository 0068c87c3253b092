package com.android.notes.utils;

/**
 * The number of the app's activities alive, kept by the application's activity callbacks; 0 once
 * the app has left the screen.
 */
public class ActivityStackUtils {
    public static volatile int activityCount;
}

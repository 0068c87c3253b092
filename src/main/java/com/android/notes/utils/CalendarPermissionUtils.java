package com.android.notes.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The calendar permission reminders need when they are written to the calendar.
 */
public class CalendarPermissionUtils {
    /** The request code the result comes back with in onRequestPermissionsResult. */
    public static final int REQUEST_CODE_PERMISSION_CALENDAR = 131;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    public static boolean isGranted(Activity activity) {
        if (activity == null) {
            return false;
        }
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void request(Activity activity) {
        if (activity != null) {
            activity.requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSION_CALENDAR);
        }
    }
}

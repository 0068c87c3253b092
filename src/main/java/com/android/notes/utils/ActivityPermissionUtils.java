package com.android.notes.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import prefs.PrefsProvider;

/**
 * The runtime permissions the screens ask for (storage, camera, and the calendar that keeps the
 * reminders), and how often the user refused each request (by key, kept across starts).
 */
public class ActivityPermissionUtils {
    /** Request code of the camera permission. */
    public static final int REQUEST_CODE_CAMERA = 126;
    /** Request code of the calendar permission that reminders need. */
    public static final int REQUEST_CODE_CALENDAR = 134;
    private static final String PREFS = "notes_preferences";
    private static final String KEY_DENIED_COUNT = "permission_denied_count_";

    private static boolean granted(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    /** The calendar permission that reminders are kept with. */
    public static boolean hasPermission(Context context) {
        return granted(context, Manifest.permission.READ_CALENDAR) && granted(context, Manifest.permission.WRITE_CALENDAR);
    }

    /** Asks for the calendar permission (request code 134). */
    public static void requestPermission(Activity activity) {
        requestPermission(activity, false);
    }

    /** Asks for the camera (request code 126) or else the calendar permission (134). */
    public static void requestPermission(Activity activity, boolean camera) {
        if (activity == null) {
            return;
        }
        if (camera) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CODE_CALENDAR);
        }
    }

    /** An empty result (an interrupted request) counts as refused. */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getDeniedCount(Context context, int key) {
        SharedPreferences sp = PrefsProvider.getPreferences(context, PREFS);
        return sp == null ? 0 : sp.getInt(KEY_DENIED_COUNT + key, 0);
    }

    public static void setDeniedCount(Context context, int key, int count) {
        SharedPreferences sp = PrefsProvider.getPreferences(context, PREFS);
        if (sp != null) {
            sp.edit().putInt(KEY_DENIED_COUNT + key, count).apply();
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the system shows the reason of each permission next to its request; a vendor
     * feature that an ordinary phone does not have.
     */
    public static boolean isSupportShowPermReason(Activity activity) {
        return false;
    }
}

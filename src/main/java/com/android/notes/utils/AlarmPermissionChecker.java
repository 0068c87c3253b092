package com.android.notes.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permissions behind reminders and attachments: exact alarms (Android 12 on), the microphone of a
 * voice note, all-files access, and the guides to the settings pages that grant them.
 */
public class AlarmPermissionChecker {
    private static final String TAG = "AlarmPermissionChecker";
    private static final int REQUEST_RECORD_AUDIO = 128;

    /** Whether exact alarms may be set (always below Android 12). */
    public static boolean canScheduleAlarm(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || context == null) {
            return true;
        }
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        return alarmManager == null || alarmManager.canScheduleExactAlarms();
    }

    public static boolean hasPermission(Activity activity) {
        return canScheduleAlarm(activity);
    }

    /** Opens the system page that allows this app's exact alarms. */
    public static void requestPermission(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        startSettings(activity, new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** The microphone permission a voice note needs: true when held, else it is requested. */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        return false;
    }

    /** Opens the app's details page in the settings, where its permissions are granted. */
    public static void showPermissionGuide(Activity activity) {
        if (activity == null) {
            return;
        }
        startSettings(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** The dialog that explains a denied permission (code as {@link PermissionUtils} takes it). */
    public static void showPermissionGuideDialog(Activity activity, int permissionCode) {
        PermissionUtils.showPermissionDialog(activity, permissionCode);
    }

    /** Opens the all-files access page of this app (Android 11 on). */
    public static void openManageStorageSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startSettings(activity, new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        } else {
            showPermissionGuide(activity);
        }
    }

    private static void startSettings(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.error(TAG, "startSettings " + intent.getAction() + ": " + e);
        }
    }
}

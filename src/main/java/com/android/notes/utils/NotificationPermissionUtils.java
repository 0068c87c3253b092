/*
 * Checks and requests the permission a reminder needs to post notifications. From Android 13 on,
 * isGranted needs both the runtime permission and the app's notification switch to be on; on
 * earlier versions only the switch counts. request asks for the runtime permission on Android 13
 * and later. On earlier versions there is nothing to ask for, so it opens the app's notification
 * settings screen instead.
 */
package com.android.notes.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * The notification permission a reminder needs (a runtime permission from Android 13 on).
 */
public class NotificationPermissionUtils {
    /**
     * Request code handed back with the user's answer to the activity's
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_POST_NOTIFICATIONS = 136;

    public static boolean isGranted(Context context) {
        if (context == null) {
            return false;
        }
        // POST_NOTIFICATIONS exists only from API 33, so older versions skip this check. A denied
        // permission answers false without consulting the notification manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Even with the permission granted, the user can turn the app's notifications off in
        // settings; this reads that switch.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void request(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The answer comes later through the activity's result callback, so this returns
            // before the user decides.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_POST_NOTIFICATIONS);
        } else {
            try {
                // A device without this settings screen throws ActivityNotFoundException, a
                // RuntimeException, which is logged instead of crashing the caller.
                activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
            } catch (RuntimeException e) {
                Logger.error("NotificationPermissionUtils", "request: " + e);
            }
        }
    }
}

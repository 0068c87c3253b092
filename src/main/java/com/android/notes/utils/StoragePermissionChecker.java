package com.android.notes.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether the app may read shared pictures and files. The answer is kept until refresh(), which
 * the editor calls when it comes back from the permission screen.
 */
public class StoragePermissionChecker {
    private static volatile Boolean sGranted;

    public static boolean isGranted(Context context) {
        Boolean granted = sGranted;
        if (granted == null) {
            granted = check(context);
            sGranted = granted;
        }
        return granted;
    }

    public static void refresh() {
        sGranted = null;
    }

    private static boolean check(Context context) {
        if (context == null) {
            return false;
        }
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Looks up the app's own package entry on every call and turns a failed lookup into 0 or an empty
 * name. The permission checks return true only when the permission is granted right now.
 */
package com.vivo.vcodecommon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Package facts the telemetry SDK attaches to its events. */
public final class PackageUtil {
    private PackageUtil() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // null lets each getter fall back to its own default.
            return null;
        }
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // versionName can also be null when the manifest sets none; only a failed lookup gives an
        // empty string.
        return info == null ? "" : info.versionName;
    }

    public static boolean checkReadPhoneStatePermission(Context context) {
        return context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkReadPrivilegedPhoneStatePermission(Context context) {
        return context.checkSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED;
    }
}

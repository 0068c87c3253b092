/*
 * Reads this app's own package details from PackageManager: its package name, version code, the
 * system-app flag, and an app id stored as a manifest meta-data entry. The app id is accepted only
 * when it is a non-negative whole number written in digits. It also compares two hand-off ids by
 * turning each into a long with hex2desc, and isMasterDevice is true only when the current id's
 * value is strictly larger.
 */
package com.vivo.handoff.appsdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.handoff.appsdk.util.LogTextBuilder;

public final class AppSdkTools {

    private static final String APP_PACKAGE_KEY = "vivo.handoff.app.id";

    /**
     * Throws NameNotFoundException if the package lookup fails. Returns null when there is no
     * meta-data bundle, no entry under APP_PACKAGE_KEY, or a value that matchInt rejects. An int
     * entry 12345 becomes "12345" and is returned as "12345", while "12a" or "-5" give -1 and so
     * null.
     */
    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                packageManager.getPackageInfo(context.getPackageName(), 0).packageName,
                PackageManager.GET_META_DATA);
        if (applicationInfo.metaData == null) {
            return null;
        }
        if (!applicationInfo.metaData.containsKey(APP_PACKAGE_KEY)) {
            return null;
        }
        Object appIdValue = applicationInfo.metaData.get(APP_PACKAGE_KEY);
        if (appIdValue != null) {
            long appIdLong = matchInt(String.valueOf(appIdValue), -1);
            if (appIdLong >= 0) {
                return String.valueOf(appIdLong);
            }
        }
        return null;
    }

    /**
     * 获取应用包名
     *
     * @param context Context
     * @return 包名
     */
    public static String getAppPackageName(Context context) {
        if (context == null) {
            return "";
        }

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取应用版本号
     *
     * @param context Context
     * @return 版本号
     */
    public static int getAppVersionCode(Context context) {
        if (context == null) {
            return -1;
        }

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private static long hex2desc(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return 0;
        }
        // Lowercase g-z are removed before parsing base 16, so "1a2g" becomes "1a2" and yields
        // 418. Empty or null input gives 0. Anything left that is not a hex digit, or a value
        // above Long.MAX_VALUE, makes parseLong throw NumberFormatException.
        return Long.parseLong(hex.replaceAll("[g-z]", ""), 16);
    }

    public static boolean isMasterDevice(String currentHandOffId, String targetHandOffId) {
        long currentHandOffIdLong = hex2desc(currentHandOffId);
        long targetHandOffIdLong = hex2desc(targetHandOffId);
        // Equal ids make this false from both sides.
        return currentHandOffIdLong > targetHandOffIdLong;
    }

    public static boolean isSystemApp(Context context) {
        // A null context gives false; otherwise the FLAG_SYSTEM bit of this app's flags decides.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    /**
     * Returns def for null text, for text the digit pattern rejects, and for digit strings past
     * int range such as "3000000000", where parseInt throws. Leading zeros are accepted, so "007"
     * gives 7.
     */
    private static int matchInt(String text, int def) {
        // The pattern demands exactly text.length() digits, so every character must be 0-9.
        if (text != null && text.matches(LogTextBuilder.create("^[0-9]{").append(text.length()).append("}$").toString())) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }
}

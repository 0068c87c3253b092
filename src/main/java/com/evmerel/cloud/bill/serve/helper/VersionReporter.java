/*
 * Reports an event that carries the app's version name, loading that name from the package manager
 * on the first report.
 */
package com.evmerel.cloud.bill.serve.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evmerel.cloud.bill.serve.BillAppHolder;

public class VersionReporter {
    private static boolean versionLoaded = false; // 是否已经加载过版本号
    private static String appVersionName; // 版本名称

    public static void loadAppVersion() {
        Context context = BillAppHolder.getApp();
        try {
            // Flags 0 asks only for the basic package info, and versionName comes from the
            // manifest.
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (packageInfo != null) {
                appVersionName = packageInfo.versionName;
                BillLogger.debug("FFPMUtils", "getAppVersionName : versionName=" + appVersionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            BillLogger.errorWithThrowable("FFPMUtils", "getAppVersionName " +
                    "NameNotFoundException:", e);
        }

        // Set even after a failed lookup, so the lookup is not retried and later reports carry a
        // null version.
        versionLoaded = true;
    }

    /**
     * 上报事件，首次调用时先加载版本名称。
     */
    public static void report(String eventProperty, int result, int returnCode, String errorMsg, int Duration, String netType) {
        if (!versionLoaded) {
            loadAppVersion();
        }
        int eventId = 10065;
        String version = appVersionName;
        // Passes the fixed event id, the cached version, result, return code, property, error
        // text, duration and network type into the a_2 call chain.
        new vivo.app.a.a_2(eventId, version, result, returnCode)
                .a(eventProperty)
                .c(errorMsg)
                .a(Duration, netType)
                .a();
    }
}

package com.vivo.aisdk.support;

import android.content.Context;

/**
 * Stand-in for the AI SDK's package helper.
 */
public final class PackageUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}

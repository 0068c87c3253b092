/*
 * Returns this app's package name from its ApplicationInfo, or an empty string for a null context.
 */
package com.evmerel.cloud.aidl.util;

import android.content.Context;

public class PackageUtil {
    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getApplicationInfo().packageName;
    }
}

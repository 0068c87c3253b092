package com.android.notes.autolink;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package checks the settings screens make before offering the bill and AI engine entries.
 */
public class AutoLinkHelper {

    /**
     * True when the package manager knows packageName; an unknown name gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }
}

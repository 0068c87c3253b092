/*
 * Two platform helpers. One reports whether the AI service can be used, by checking a permission
 * and then a version in the service package's metadata. The other switches a view's night mode by
 * reflection. Both return false or do nothing on failure instead of throwing.
 */
package com.android.notes.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

public class CommonUtils {

    /**
     * 查询AI服务是否可用
     */
    public static boolean isAiServiceSupported(Context context) {
        if (context == null) {
            return false;
        }
        // The package is examined only after the access permission is confirmed.
        if (context.checkSelfPermission("vivo.aiservice.permission.AISERVICE_ACCESS") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo("com.vivo.aiservice", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and leaves packageInfo null, which makes the result
            // false.
            Logger.errorWithTrace("CommonUtils", "isAisSupport", e);
        }
        if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) {
            // A missing version key defaults to 0, which counts as unsupported.
            int version = packageInfo.applicationInfo.metaData.getInt("aiservice.cv.version", 0);
            return version > 0;
        }
        return false;
    }

    public static void switchNightMode(View view, int isOn) {
        try {
            // From Q on, the method is looked up on View, and before that on the vendor base
            // class. If it is absent, the lookup throws, the error is logged, and the view stays
            // unchanged.
            Class<?> viewClass = Class.forName(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "android.view.View" : "android.view.VivoBaseView");
            Method setNightMode = viewClass.getDeclaredMethod("setNightMode", int.class);
            // Needed so the reflective call works even when the method is not public.
            setNightMode.setAccessible(true);
            setNightMode.invoke(view, isOn);
        } catch (Exception e) {
            Logger.errorWithTrace("CommonUtils", "switchNightmode FAILED! Exception!", e);
        }
    }
}

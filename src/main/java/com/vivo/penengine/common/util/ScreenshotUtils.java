package com.vivo.penengine.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Helpers of the colour picker's screen capture.
 */
public final class ScreenshotUtils {

    private ScreenshotUtils() {
    }

    /**
     * The package of the task on top of the screen, or "" when the task list is unavailable.
     */
    @SuppressLint({"SecDev_Quality_DR_39"})
    public static String getTopAppPackageName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am == null ? null : am.getRunningTasks(1);
        if (list == null || list.isEmpty()) {
            return "";
        }
        ComponentName top = list.get(0).topActivity;
        return top == null ? "" : top.getPackageName();
    }
}

/*
 * Finds the freeform (small-window) task lists through reflection on the window manager, matches
 * them against the foreground task, and returns that task's bounds and scale. It also reads a
 * freeform-mode system setting, asks a window or activity whether it is in freeform mode, and
 * registers a receiver for freeform status broadcasts. Reflected Method objects and the window
 * manager service are cached in static fields after the first successful lookup. A static flag
 * records registration, so unregisterStatusReceiver acts only after registerStatusReceiver has
 * run. Reflective failures are logged and turned into null, 1.0 or false rather than thrown.
 */
package com.vivo.penengine.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.IWindowManager;
import android.view.Window;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 小窗相关工具类
 */

public class FreeFormUtil {
    private static final String TAG = "FreeFormUtil";
    // 小窗广播的接收权限
    private static final String FREEFORM_STATUS_RECEIVER_PERMISSION = "com.vivo.penengine.permission.FREEFORM_BROADCAST";
    private static final String FREEFORM_STATUS_RECEIVER_ACTION = "com.vivo.smartmultiwindow.SWIPETOFREEFORM_ACTION";
    private static final String KEY_FREEFORM_TASK_INFO = "vivo_freeform_task_info";
    private static final String KEY_CURRENT_TASK_BOUND = "current_task_bound";
    private static final String KEY_FREEFORM_SCALE = "vivo_freeform_scale";
    private static final String KEY_FREEFORM_MODE = "smartmultiwindow_freeform";

    /**
     * Window manager service proxy, fetched once from WindowManagerGlobal and reused by every
     * later getFreeformTaskList call.
     */
    private static Object sWindowManagerServiceObject;
    private static Method sGetVivoFreeformTasks;
    /**
     * Set by registerStatusReceiver and cleared after a successful unregister;
     * unregisterStatusReceiver returns early while it is false.
     */
    private static boolean sIsRegisterStatusReceiver;

    private static Method sGetWindowControllerCallbackMethod;
    private static Method sIsInVivoFreeformModeMethod;

    /**
     * Returns the bound and scale of the freeform task whose id equals the foreground task id, or
     * null when the list cannot be read or no entry matches; the scale is returned only together
     * with a non-null bound. For example, with foreground task 42 and bundles for tasks 17 and 42,
     * the second bundle's bound and scale are returned.
     */
    public static Pair<Rect, Float> getFocusFreeFormTaskInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<Bundle> bundles = getFreeformTaskList();
        if (bundles == null || bundles.isEmpty()) {
            LogUtil.d(TAG, "getFocusFreeFormTaskInfo: bundle is null");
            return null;
        }
        float freeformScale = 1f;
        Rect bound = null;
        // Is -1 when no running task is reported; the loop then matches only a bundle whose task
        // id is -1.
        int taskId = getFocusTaskId(am);
        for (int i = 0; i < bundles.size(); i++) {
            if (((TaskInfo) bundles.get(i).get(KEY_FREEFORM_TASK_INFO)).taskId != taskId) {
                continue;
            }
            freeformScale = (Float) bundles.get(i).get(KEY_FREEFORM_SCALE);
            bound = (Rect) bundles.get(i).get(KEY_CURRENT_TASK_BOUND);
            break;
        }
        if (bound != null) {
            return new Pair<>(bound, freeformScale);
        }
        return null;
    }

    @SuppressLint({"SecDev_Quality_DR_39"})
    private static int getFocusTaskId(ActivityManager am) {
        // Asks for at most one task, and the first entry is taken as the focused task.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list == null || list.isEmpty()) {
            return -1;
        }
        return list.get(0).taskId;
    }

    /**
     * Does the same lookup as getFocusFreeFormTaskInfo but returns only the scale. It falls back
     * to 1.0, meaning no scaling, when the list is unavailable or no entry matches the foreground
     * task.
     */
    public static float getFreeFormScale(ActivityManager am) {
        List<Bundle> bundles = getFreeformTaskList();
        if (bundles == null || bundles.isEmpty()) {
            LogUtil.d(TAG, "failed to get freeform info");
            return 1.0f;
        }
        int taskId = getFocusTaskId(am);
        for (int i = 0; i < bundles.size(); i++) {
            TaskInfo taskInfo = (TaskInfo) bundles.get(i).get(KEY_FREEFORM_TASK_INFO);
            if (taskInfo.taskId == taskId) {
                return (Float) bundles.get(i).get(KEY_FREEFORM_SCALE);
            }
        }
        return 1.0f;
    }

    /**
     * 获取小窗任务列表
     */
    @SuppressLint("DiscouragedPrivateApi")
    public static List<Bundle> getFreeformTaskList() {
        // Both reflective handles are resolved lazily and kept; if a lookup throws, its field
        // stays null and the lookup is retried on the next call.
        try {
            if (sGetVivoFreeformTasks == null) {
                sGetVivoFreeformTasks = IWindowManager.class.getDeclaredMethod("getVivoFreeformTasks");
            }
            if (sWindowManagerServiceObject == null) {
                Class<?> windowManagerGlobalClazz = Class.forName("android.view.WindowManagerGlobal");
                // getWindowManagerService is static, so invoke ignores the receiver argument
                // passed here.
                sWindowManagerServiceObject = windowManagerGlobalClazz.getDeclaredMethod("getWindowManagerService").invoke(windowManagerGlobalClazz);
            }
            // Each bundle carries the task info, current bound and scale under the KEY_ constants
            // read by the two lookups above.
            return (List<Bundle>) sGetVivoFreeformTasks.invoke(sWindowManagerServiceObject, new Object[0]);
        } catch (Exception e) {
            LogUtil.d(TAG, "getFreeformTaskList error: " + e.getMessage());
            return null;
        }
    }

    public static boolean isInFreeFormMode(Context context) {
        // A missing setting defaults to 0, so freeform counts as on only when a non-zero value is
        // stored.
        return Settings.System.getInt(context.getContentResolver(), KEY_FREEFORM_MODE, 0) != 0;
    }

    /**
     * From Android R onward the query goes through the window's controller callback; on older
     * versions the method is invoked on the activity itself. Both paths share the cached
     * sIsInVivoFreeformModeMethod, and only one path runs on a given device because the SDK level
     * does not change. The result is false on any reflection failure or a null callback.
     */
    public static boolean isWindowModeFreeForm(Activity activity) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Window window = activity.getWindow();
            try {
                if (sGetWindowControllerCallbackMethod == null) {
                    sGetWindowControllerCallbackMethod = window.getClass().getMethod("getWindowControllerCallback");
                    sGetWindowControllerCallbackMethod.setAccessible(true);
                }
                Object callback = sGetWindowControllerCallbackMethod.invoke(window);
                if (callback != null) {
                    if (sIsInVivoFreeformModeMethod == null) {
                        sIsInVivoFreeformModeMethod = callback.getClass().getMethod("isInVivoFreeformMode");
                        sIsInVivoFreeformModeMethod.setAccessible(true);
                    }
                    ret = (boolean) sIsInVivoFreeformModeMethod.invoke(callback);
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "<isWindowModeFreeForm> registerActivityObserver: " + e.getMessage());
            }
        } else {
            try {
                if (sIsInVivoFreeformModeMethod == null) {
                    sIsInVivoFreeformModeMethod = activity.getClass().getMethod("isInVivoFreeformMode");
                    sIsInVivoFreeformModeMethod.setAccessible(true);
                }
                ret = (boolean) sIsInVivoFreeformModeMethod.invoke(activity);
            } catch (Exception e) {
                LogUtil.d(TAG, "isInVivoFreeformMode: " + e.getMessage());
            }
        }
        LogUtil.d(TAG, "isWindowModeFreeForm, ret = " + ret);
        return ret;
    }

    /**
     * 注册广播监听小窗
     * @param context
     * @param statusReceiver
     */
    public static void registerStatusReceiver(Context context, BroadcastReceiver statusReceiver) {
        if (context == null) {
            LogUtil.d(TAG, "registerStatusReceiver: context is null");
            return;
        }
        if (statusReceiver == null) {
            LogUtil.d(TAG, "registerStatusReceiver: receiver is null");
            return;
        }
        try {
            sIsRegisterStatusReceiver = true;
            // The broadcast is accepted only from senders holding the permission, and the receiver
            // is not exported to other apps. Because the scheduler is null, it runs on the main
            // thread.
            context.registerReceiver(statusReceiver, new IntentFilter(FREEFORM_STATUS_RECEIVER_ACTION), FREEFORM_STATUS_RECEIVER_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
            LogUtil.d(TAG, "registerStatusReceiver");
        } catch (Exception e) {
            LogUtil.d(TAG, "registerStatusReceiver error: " + e.getMessage());
        }
    }

    public static void unregisterStatusReceiver(Context context, BroadcastReceiver statusReceiver) {
        if (context == null) {
            LogUtil.d(TAG, "unregisterStatusReceiver: context is null");
            return;
        }
        if (statusReceiver == null || !sIsRegisterStatusReceiver) {
            LogUtil.d(TAG, "unregisterStatusReceiver: receiver is null");
            return;
        }
        try {
            // The flag is cleared only after the platform call succeeds; if the call throws, the
            // flag stays set.
            context.unregisterReceiver(statusReceiver);
            sIsRegisterStatusReceiver = false;
            LogUtil.d(TAG, "unregisterStatusReceiver");
        } catch (Exception e) {
            LogUtil.d(TAG, "unregisterReceiver error: " + e.getMessage());
        }
    }
}

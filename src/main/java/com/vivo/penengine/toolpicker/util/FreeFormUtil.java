/*
 * Reports whether an activity runs in a freeform window by calling platform methods through
 * reflection, with the route chosen by SDK level. From R it asks the window's controller callback,
 * from P it asks the activity itself, and on earlier versions it reads the activity's window stack
 * id. Looked-up Method objects are cached in static fields so each lookup happens once per
 * process. Any reflection failure is logged and yields false.
 */
package com.vivo.penengine.toolpicker.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import com.vivo.penengine.common.util.LogUtil;

import java.lang.reflect.Method;

public class FreeFormUtil {
    private static final String  TAG                         = "FreeFormUtil";
    /**
     * These caches start null and are filled on first use. SDK_INT is fixed at runtime, so the
     * freeform-query cache shared by the R and P branches is only ever filled by one of them.
     */
    private static       Method  sGetWindowStackIdMethod;
    private static       Method  sIsInVivoFreeformModeMethod;
    private static       Method  sGetWindowControllerCallbackMethod;

    public static boolean isWindowModeFreeForm(Activity activity) {
        boolean isWindowModeFreeForm = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Window window = activity.getWindow();
            try {
                // The lookup uses the runtime class of the first window seen, and later calls
                // reuse that Method.
                if (sGetWindowControllerCallbackMethod  == null) {
                    sGetWindowControllerCallbackMethod = window.getClass().getMethod("getWindowControllerCallback");
                    sGetWindowControllerCallbackMethod.setAccessible(true);
                }
                Object windowCallback = sGetWindowControllerCallbackMethod.invoke(window);
                // A null controller callback means no freeform query can be made, so the result is
                // false.
                if (null != windowCallback) {
                    if (sIsInVivoFreeformModeMethod == null) {
                        sIsInVivoFreeformModeMethod = windowCallback.getClass().getMethod("isInVivoFreeformMode");
                        sIsInVivoFreeformModeMethod.setAccessible(true);
                    }
                    // The cast unboxes the reflective result. A null or non-boolean return throws
                    // into the catch and leaves the default false.
                    isWindowModeFreeForm = (boolean) sIsInVivoFreeformModeMethod.invoke(windowCallback);
                } else {
                    isWindowModeFreeForm = false;
                }
            } catch (Exception exception) {
                LogUtil.d(TAG, "<isWindowModeFreeForm> registerActivityObserver: " + exception.getMessage());
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (sIsInVivoFreeformModeMethod == null) {
                    sIsInVivoFreeformModeMethod = activity.getClass().getMethod("isInVivoFreeformMode");
                    sIsInVivoFreeformModeMethod.setAccessible(true);
                }
                isWindowModeFreeForm = (boolean) sIsInVivoFreeformModeMethod.invoke(activity);
            } catch (Exception exception) {
                LogUtil.d(TAG, "isInVivoFreeformMode: " + exception.getMessage());
            }
        } else {
            try {
                if (sGetWindowStackIdMethod == null) {
                    sGetWindowStackIdMethod = activity.getClass().getMethod("getWindowStackId");
                    sGetWindowStackIdMethod.setAccessible(true);
                }
                // A stack id of 2 returns true at once and skips the result log below; any other
                // id falls through to false.
                int result = (int) sGetWindowStackIdMethod.invoke(activity);
                if (result == 2) {
                    return true;
                }
            } catch (Exception exception) {
                LogUtil.d(TAG, "getWindowStackId: " + exception.getMessage());
            }
        }
        LogUtil.d(TAG, "isWindowModeFreeForm, ret = " + isWindowModeFreeForm);
        return isWindowModeFreeForm;
    }
}

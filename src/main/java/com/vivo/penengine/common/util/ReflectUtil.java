/*
 * Reaches platform methods by reflection to turn on a spring-back scroll effect on a ScrollView
 * and to register a device-state callback on foldable devices. The callback keeps the public flag
 * sIsInnerDisplayForFold up to date from fold-status and state notifications. Method handles are
 * cached in static fields after the first lookup. Registration and unregistration pass the same
 * static callback instance, so the service can match it. Reflection failures are only logged.
 */
package com.vivo.penengine.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.widget.ScrollView;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * 反射工具类
 */

public class ReflectUtil {
    private static final String TAG = "ReflectUtil";
    private static Method sRegisterMethod;
    private static Method sUnregisterMethod;
    /**
     * True after the last fold notification reported the inner display. It stays false on
     * non-foldable devices because both handlers return early there.
     */
    public static boolean sIsInnerDisplayForFold;
    private static Method sSetSpringEffectRelyMethod;

    /**
     * A single shared instance, so unregisterDeviceStateCallback removes exactly the callback that
     * was registered earlier.
     */
    private static final DeviceStateManager.DeviceStateCallback mDeviceStateCallback = new DeviceStateManager.DeviceStateCallback() {
        @Override
        public void onDeviceStateChanged(DeviceState deviceState) {
            LogUtil.d(TAG, "onDeviceStateChanged: state->" + deviceState.getIdentifier());
        }

        public void onFoldStatusChanged(int foldStatus) {
            if (!DeviceUtil.isFoldDevice)
                return;
            LogUtil.d(TAG, "onFoldStatusChanged: " + foldStatus);
            // Only status 1 maps to the inner display; any other value sets the flag to false.
            sIsInnerDisplayForFold = foldStatus == 1;
        }

        public void onStateChanged(int state) {
            if (!DeviceUtil.isFoldDevice)
                return;
            LogUtil.d(TAG, "onStateChanged: " + state);
            // 0 and 101..106 mean the outer display, 1 and 100 the inner one
            if (state == 0
                    || state >= 101
                    && state <= 106) {
                sIsInnerDisplayForFold = false;
                return;
            }
            // States outside both groups, such as 2 or 107, leave the flag unchanged.
            if (state == 1
                    || state == 100) {
                sIsInnerDisplayForFold = true;
            }
        }
    };

    /**
     * 设置回弹效果
     * @param scrollView
     */
    public static void applySpringEffectRely(ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }
        // Catches Throwable rather than only Exception, so a method missing on this platform, or
        // an error thrown from it, just leaves the scroll view as it was.
        try {
            if (sSetSpringEffectRelyMethod == null) {
                Class[] paramType = new Class[1];
                paramType[0] = boolean.class;
                sSetSpringEffectRelyMethod = ScrollView.class.getMethod("setSpringEffectRely", paramType);
            }
            sSetSpringEffectRelyMethod.invoke(scrollView, true);
        } catch (Throwable e) {
            LogUtil.d(TAG, "setSpringEffectRely unavailable: " + e);
        }
    }

    /**
     * Does nothing on non-foldable devices. The service is looked up by class name, and any lookup
     * or invoke failure is logged and skipped.
     */
    @SuppressLint({"PrivateApi"})
    public static void registerDeviceStateCallback(Context context) {
        if (!DeviceUtil.isFoldDevice) {
            return;
        }
        try {
            Object object = context.getSystemService(Class.forName("android.hardware.devicestate.DeviceStateManager"));
            if (sRegisterMethod == null) {
                Class<?> cls = object.getClass();
                sRegisterMethod = cls.getMethod("registerCallback", new Class[] { Executor.class, DeviceStateManager.DeviceStateCallback.class });
            }
            // Callbacks are delivered on the main thread's executor, so the flag is written from
            // the main thread.
            sRegisterMethod.invoke(object, new Object[] { context.getMainExecutor(), mDeviceStateCallback });
        } catch (Exception e) {
            LogUtil.d(TAG, "error: " + e.getMessage());
        }
    }

    @SuppressLint({"PrivateApi"})
    public static void unregisterDeviceStateCallback(Context context) {
        if (!DeviceUtil.isFoldDevice) {
            return;
        }
        try {
            Object object = context.getSystemService(Class.forName("android.hardware.devicestate.DeviceStateManager"));
            if (sUnregisterMethod == null) {
                Class<?> cls = object.getClass();
                sUnregisterMethod = cls.getMethod("unregisterCallback", new Class[] { DeviceStateManager.DeviceStateCallback.class });
            }
            sUnregisterMethod.invoke(object, new Object[] { mDeviceStateCallback });
        } catch (Exception e) {
            LogUtil.d(TAG, "error: " + e.getMessage());
        }
    }
}

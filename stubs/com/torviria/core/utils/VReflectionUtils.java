package com.torviria.core.utils;

import android.graphics.Canvas;
import android.os.FtBuild;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Stand-in for the widget SDK's reflection helper. It really reflects: a member the platform
 * lacks (the vendor's night-mode switches on View and Canvas) is simply not called.
 */
public class VReflectionUtils {

    private static final String TAG = "VReflectionUtils";

    public static boolean isOverSeas() {
        return FtBuild.isOverSeas();
    }

    public static Object invokeMethod(Object target, String methodName, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                VLogUtils.e(TAG, "invokeMethod " + methodName + " failed", e);
                return null;
            }
        }
        return null;
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            VLogUtils.e(TAG, "invokeStaticMethod " + className + "." + methodName + " failed", e);
            return null;
        }
    }

    public static Object newInstance(String className, Class<?>[] types, Object[] args) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Exception e) {
            VLogUtils.e(TAG, "newInstance " + className + " failed", e);
            return null;
        }
    }

    public static void setNightMode(View view, int mode) {
        invokeIfPresent(view, "setNightMode", mode);
    }

    public static void setCanvasNightMode(Canvas canvas, int mode) {
        invokeIfPresent(canvas, "setNightMode", mode);
    }

    private static void invokeIfPresent(Object target, String methodName, int value) {
        if (target == null) {
            return;
        }
        try {
            Method method = target.getClass().getMethod(methodName, int.class);
            method.invoke(target, value);
        } catch (NoSuchMethodException e) {
            // the platform has no such switch
        } catch (Exception e) {
            VLogUtils.e(TAG, methodName + " failed", e);
        }
    }
}

/*
 * Wraps three reflective calls: making an instance, calling an instance method and calling a
 * static method. Each failure is logged under one tag and gives null instead of an exception.
 */
package com.evmerel.calendar.sdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import vivo.util.VLog;

/**
 * Reflection helpers: every failure is logged and gives null.
 */
public class ReflectUtils {
    private static final String TAG = "CalendarSDK";

    public static Object newInstance(String className, Object[] args, Class[] types) {
        try {
            // getDeclaredConstructor needs the exact parameter types; setAccessible lets a
            // constructor that is not public be used.
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Throwable e) {
            VLog.e(TAG, "newInstance " + className + " failed: " + e);
            return null;
        }
    }

    public static Object invokeMethod(Object target, String methodName, Object... args) {
        if (target == null) {
            return null;
        }
        for (Method method : target.getClass().getMethods()) {
            // getMethods lists public methods, inherited ones included. The first with a matching
            // name and argument count is called, with no check of the parameter types.
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (Throwable e) {
                    VLog.e(TAG, "invokeMethod " + methodName + " failed: " + e);
                    return null;
                }
            }
        }
        // A null target, no matching method and a method returning null all give null, so callers
        // cannot tell them apart.
        return null;
    }

    public static Object invokeStaticMethod(String className, String methodName, Class[] types, Object[] args) {
        try {
            // getDeclaredMethod sees only methods declared on that class itself, of any access;
            // the null receiver only works for a static method.
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Throwable e) {
            VLog.e(TAG, "invokeStaticMethod " + className + "." + methodName + " failed: " + e);
            return null;
        }
    }
}

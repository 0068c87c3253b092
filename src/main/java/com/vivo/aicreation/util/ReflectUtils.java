/*
 * Reflection helpers that find fields and methods by name, searching upward through superclasses,
 * make them accessible, read field values and invoke methods. Most helpers report a missing member
 * or a failed call by returning null, usually after logging through LogUtils, while
 * callStaticMethod, findDeclaredField and getFieldValue pass reflection exceptions to the caller.
 * SystemProperty builds on callStaticMethod to read Android system properties.
 */
package com.vivo.aicreation.util;

import logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class ReflectUtils {
    private static final Map cache = new HashMap();

    /**
     * Only methods declared directly on foundClass are found, not inherited ones, and the null
     * receiver means the target must be static; lookup failures and exceptions thrown by the
     * target reach the caller.
     */
    public static Object callStaticMethod(Class<?> foundClass, String methodName, Class[] parameterTypes, Object[] paramObjs) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeDeclaredMethod(foundClass, methodName, parameterTypes, paramObjs);
    }

    private static Object invokeDeclaredMethod(Class<?> foundClass, String methodName, Class[] parameterTypes, Object... paramObjs) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = foundClass.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(null, paramObjs);
    }

    /**
     * Searches findClass alone, not its superclasses, and throws NoSuchFieldException when the
     * name is not declared there.
     */
    public static Field findDeclaredField(Object object, Class<?> findClass, String fieldName) throws NoSuchFieldException {
        Field field = findClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    public static Field findFieldOf(Object object, String fieldName) {
        Field field = null;
        // Walks from the runtime class up to Object; the first class declaring fieldName wins, so
        // a subclass field hides a same-named superclass field.
        for (Class clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                field = findDeclaredField(object, clazz, fieldName);
            } catch (Exception e) {
                // not declared here, try the superclass
            }
            if (field != null) {
                return field;
            }
        }
        LogUtils.error("ReflectUtils", "find no " + fieldName + " in " + object.getClass());
        return null;
    }

    /**
     * Same upward search but starting from a Class, so static fields can be found without an
     * instance; a null clazz skips the loop and returns null.
     */
    public static Field findFieldByClass(Class<?> clazz, String fieldName) {
        Field field = null;
        for (Class cls = clazz; cls != null; cls = cls.getSuperclass()) {
            try {
                field = cls.getDeclaredField(fieldName);
            } catch (Exception e) {
                // not declared here, try the superclass
            }
            if (field != null) {
                field.setAccessible(true);
                return field;
            }
        }
        LogUtils.error("ReflectUtils", "find no field " + fieldName + " in " + clazz);
        return null;
    }

    /**
     * Null comes back both when the field is missing and when its current value is null, so the
     * result alone cannot tell these apart.
     */
    public static Object getFieldValue(Object object, String fieldName, Class<?> fieldType) throws IllegalAccessException {
        if (object != null) {
            Field field = findFieldOf(object, fieldName);
            if (field != null) {
                return field.get(object);
            }
        }
        LogUtils.error("ReflectUtils", "find no field " + fieldName);
        return null;
    }

    public static Object readField(Object object, Field field, Class<?> fieldType) {
        try {
            return field.get(object);
        } catch (IllegalAccessException iex) {
            LogUtils.error("ReflectUtils", iex.getMessage());
            return null;
        }
    }

    /**
     * Tries any method declared on clazz, then public ones including inherited, then repeats both
     * steps on the superclass; a protected method declared in a parent is thus found by the
     * recursive call. Returns null without logging when the chain ends.
     */
    public static Method findMethod(Class<?> clazz, String method, Class[] parameterTypes) {
        Method m = null;
        try {
            m = clazz.getDeclaredMethod(method, parameterTypes);
        } catch (NoSuchMethodException noex) {
            try {
                m = clazz.getMethod(method, parameterTypes);
            } catch (NoSuchMethodException e) {
                if (clazz.getSuperclass() == null) {
                    return null;
                }
                return findMethod(clazz.getSuperclass(), method, parameterTypes);
            }
        }
        if (m != null) {
            m.setAccessible(true);
        }
        return m;
    }

    /**
     * A null obj, a missing method or a thrown exception each yield a logged null, and a void
     * method also returns null.
     */
    public static Object invokeNamedMethod(Object obj, String method, Class[] classes, Object[] args) {
        try {
            Method m = findMethod(obj.getClass(), method, classes);
            if (m != null) {
                m.setAccessible(true);
                return m.invoke(obj, args);
            }
        } catch (Exception ie) {
            LogUtils.error("ReflectUtils", ie.getMessage());
        }
        return null;
    }

    public static Object invokeMethod(Method m, Object obj, Object[] args) {
        if (m != null) {
            try {
                m.setAccessible(true);
                return m.invoke(obj, args);
            } catch (Exception iae) {
                LogUtils.errorWithCause("ReflectUtils", "invokeMethod: ", iae);
                return null;
            }
        }
        return null;
    }

    public static class ReflectException extends RuntimeException {
        private static final long serialVersionUID = 858774075258496016L;

        public ReflectException(String pMessage) {
            super(pMessage);
        }

        public ReflectException(Throwable pThrowable) {
            super(pThrowable);
        }

        public ReflectException(String pMessage, Throwable pThrowable) {
            super(pMessage, pThrowable);
        }
    }

    public static abstract class SystemProperty {
        /**
         * Any failure, such as the class being absent outside Android, logs a warning and returns
         * def.
         */
        public static String getSystemProperty(String key, String def) {
            String result = def;
            try {
                return (String) ReflectUtils.callStaticMethod(Class.forName("android.os.SystemProperties"), "get", new Class[]{String.class, String.class}, new Object[]{key, def});
            } catch (Exception e) {
                LogUtils.warn("ReflectUtils", "SystemProperties get ex:" + e.getMessage());
                return result;
            }
        }
    }
}

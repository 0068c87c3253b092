/*
 * Reflection helpers that find a method by name and parameter types on a class or its
 * superclasses, make it accessible, and invoke it on an object. Errors during lookup or invocation
 * are logged and turn into a null result instead of propagating; ReflectException is an unchecked
 * wrapper with message, cause and message-plus-cause constructors.
 */
package com.vivo.aiwriter.util;

import utils.Logger;

import java.lang.reflect.Method;

public abstract class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /**
     * Returns null when the method is not found, when the call throws, or when the method returns
     * void; a null object raises a NullPointerException that is caught and logged like any other
     * failure.
     */
    public static Object invokeMethod(Object object, String methodName, Class[] paramTypes, Object[] args) {
        Object ret = null;

        try {
            Method method = findMethod(object.getClass(), methodName, paramTypes);
            if (method != null) {
                method.setAccessible(true);
                ret = method.invoke(object, args);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

        return ret;
    }

    /**
     * Tries the class's own declared methods of any visibility first, then public methods
     * including inherited ones, then recurses into the superclass, returning null once a class
     * with no superclass is reached.
     */
    public static Method findMethod(Class clazz, String methodName, Class[] paramTypes) {
        Method method = null;

        try {
            method = clazz.getDeclaredMethod(methodName, paramTypes);
        } catch (NoSuchMethodException nsme) {
            try {
                method = clazz.getMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                if (clazz.getSuperclass() == null) {
                    return null;
                }

                method = findMethod(clazz.getSuperclass(), methodName, paramTypes);
            }
        }

        if (method != null) {
            method.setAccessible(true);
        }

        return method;
    }

    public static class ReflectException extends RuntimeException {
        private static final long serialVersionUID = 858774075258496016L;

        public ReflectException(String message) {
            super(message);
        }

        public ReflectException(String message, Throwable cause) {
            super(message, cause);
        }

        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}

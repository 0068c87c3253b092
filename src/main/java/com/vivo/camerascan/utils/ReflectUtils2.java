/*
 * Calls a method by name on an object through reflection. The method is looked up only among those
 * declared by the object's runtime class and is made accessible first, so private methods can be
 * called.
 */
package com.vivo.camerascan.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils2 {
    private static final String TAG = "o";

    public static Object invokeMethod(Object object, String methodName, Class<?>[] methodparameterTypes
            , Object... values) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = null;
        Class c = object.getClass();
        // A null varargs array falls back to the no-argument overload, which ignores the parameter
        // types.
        if (values != null) {
            method = c.getDeclaredMethod(methodName, methodparameterTypes);
            method.setAccessible(true);
            return method.invoke(object, values);
        } else {
            return invokeMethod(object, methodName);
        }
    }

    public static Object invokeMethod(Object object, String methodName) throws
            NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = null;
        Class c = object.getClass();
        // getDeclaredMethod searches this class only, so inherited methods are not found and a
        // miss throws NoSuchMethodException.
        method = c.getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(object);
    }
}

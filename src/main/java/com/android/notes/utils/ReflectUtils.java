/*
 * Reaches fields, methods and constructors by name through reflection. Static helpers and the
 * fluent wrapper both search from a starting class up through its superclasses and make what they
 * find accessible. Lookups by argument (call, newInstance, invoke) take the first member whose
 * parameters accept the runtime arguments, with primitives boxed; lookups by parameter types need
 * an exact match. The fluent chain throws IllegalStateException on any failure. getFieldValue with
 * a type argument, getDeclaredFieldValue and invokeMethod log and return null, while the remaining
 * field helpers pass checked exceptions on.
 */
package com.android.notes.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers: static look-ups of fields and methods (searched from the class up through its
 * superclasses), and a fluent wrapper ({@link #on}, {@link #of} ...) whose call/field/get chain wraps
 * each result again. Failures of the fluent chain are thrown as unchecked exceptions.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /**
     * The wrapped value: a Class used for static access when isClass is set, otherwise an
     * instance, possibly null.
     */
    private final Object object;
    private final boolean isClass;

    private ReflectUtils(Object object, boolean isClass) {
        this.object = object;
        this.isClass = isClass;
    }

    public static ReflectUtils on(Object object) {
        // A Class argument counts as the type whose statics are reached, not as an instance of
        // Class. So on(String.class).call("getName") looks for a static getName on String, not
        // Class.getName.
        return object instanceof Class ? new ReflectUtils(object, true) : new ReflectUtils(object, false);
    }

    public static ReflectUtils of(Object object) {
        return on(object);
    }

    public static ReflectUtils onObject(Object object) {
        return on(object);
    }

    public static ReflectUtils forObject(Object object) {
        return on(object);
    }

    public static ReflectUtils onClass(Class<?> cls) {
        return new ReflectUtils(cls, true);
    }

    public static ReflectUtils onClass(String className) {
        // A class that cannot be loaded surfaces as IllegalStateException from loadClass.
        return new ReflectUtils(loadClass(className), true);
    }

    public static ReflectUtils forClass(String className) {
        return onClass(className);
    }

    public static ReflectUtils reflect(String className) {
        return onClass(className);
    }

    private static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Class<?> type() {
        // For an instance this is its runtime class, so members of a subclass are found too; a
        // wrapped null throws NullPointerException here.
        return isClass ? (Class<?>) object : object.getClass();
    }

    /** The wrapped value. */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    public ReflectUtils field(String name) {
        try {
            Field field = findField(type(), name);
            // Static fields are read with a null receiver. The value is wrapped again so the chain
            // can continue, and a Class-valued field becomes a class wrapper through on.
            return on(field.get(isClass ? null : object));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public ReflectUtils setField(String name, Object value) {
        try {
            findField(type(), name).set(isClass ? null : object, value);
            // Returns this wrapper so several setField calls can be chained on the same object.
            return this;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls the method of that name whose parameters accept the arguments and wraps its result (the
     * wrapper of this object again for a void method).
     */
    public ReflectUtils call(String name, Object... args) {
        // call(name, (Object[]) null) is treated as a call with no arguments.
        Object[] values = args == null ? new Object[0] : args;
        // The first method found with this name whose parameters accept the arguments wins,
        // starting at the class itself, not the most specific overload.
        Method method = findCompatibleMethod(type(), name, values);
        if (method == null) {
            throw new IllegalStateException(new NoSuchMethodException(type().getName() + "." + name));
        }
        try {
            Object result = method.invoke(isClass ? null : object, values);
            // A void method yields this wrapper again so the chain stays on the same object.
            return method.getReturnType() == void.class ? this : on(result);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unwraps the method's own exception so it becomes the cause instead of the reflection
            // wrapper.
            throw new IllegalStateException(e.getCause());
        }
    }

    public ReflectUtils invoke(String name, Object... args) {
        return call(name, args);
    }

    public ReflectUtils method(String name, Object[] args) {
        return call(name, args);
    }

    public ReflectUtils newInstance(Object... args) {
        Object[] values = args == null ? new Object[0] : args;
        // Only constructors declared by this class are tried, private ones included because each
        // match is made accessible.
        for (Constructor<?> constructor : type().getDeclaredConstructors()) {
            if (accepts(constructor.getParameterTypes(), values)) {
                try {
                    constructor.setAccessible(true);
                    return on(constructor.newInstance(values));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Reached when no constructor has the right count and types of parameters for the
        // arguments.
        throw new IllegalStateException(new NoSuchMethodException(type().getName() + ".<init>"));
    }

    private static Class<?> box(Class<?> type) {
        // isInstance on a primitive class is always false, so primitive parameters are matched
        // through their wrapper: an Integer argument fits an int parameter.
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        // Only void.class is left at this point.
        return Void.class;
    }

    private static boolean accepts(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            // A null argument fits any reference parameter but no primitive one.
            if (args[i] == null) {
                if (params[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(params[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Method findCompatibleMethod(Class<?> cls, String name, Object[] args) {
        // Declared methods of the class come first, then those of each superclass in turn.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * The field of that name declared by the class or one of its superclasses, made accessible.
     */
    public static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // The first class declaring the name wins, so a subclass field hides a superclass field of
        // the same name.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    public static Method findMethod(Class<?> cls, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        // null parameter types mean a method with no parameters. Types must match exactly, unlike
        // the argument-based search.
        Class<?>[] types = parameterTypes == null ? new Class<?>[0] : parameterTypes;
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object target, Field field, Class<T> type) {
        try {
            // Static fields are read with a null receiver, so target may be null for them. The
            // type argument is not checked; a mismatch shows up as ClassCastException at the
            // caller's assignment.
            return (T) field.get(Modifier.isStatic(field.getModifiers()) ? null : target);
        } catch (IllegalAccessException | RuntimeException e) {
            LogUtils2.w(TAG, "getFieldValue " + field + ": " + e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object target, String name, Class<T> type) {
        try {
            // The search starts at the target's runtime class. A null target throws
            // NullPointerException, which is caught here and gives null.
            return (T) findField(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtils2.w(TAG, "getFieldValue " + name + ": " + e);
            return null;
        }
    }

    public static Object getFieldValue(Object target, Class<?> cls, String name)
            throws NoSuchFieldException, IllegalAccessException {
        // Starts from cls rather than the target's class, which reaches a superclass field hidden
        // by a subclass field of the same name; failures are thrown.
        return findField(cls, name).get(target);
    }

    public static Object getField(Object target, Class<?> cls, String name)
            throws NoSuchFieldException, IllegalAccessException {
        return findField(cls, name).get(target);
    }

    public static Object readField(Object target, Class<?> cls, String name)
            throws NoSuchFieldException, IllegalAccessException {
        return findField(cls, name).get(target);
    }

    /**
     * The value of a field declared by the given class (not its superclasses).
     */
    @SuppressWarnings("unchecked")
    public static <T> T getDeclaredFieldValue(Object target, String name, Class<T> type, Class<?> declaringClass) {
        try {
            // getDeclaredField looks only in declaringClass, so an inherited field is not found
            // and null is returned.
            Field field = declaringClass.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtils2.w(TAG, "getDeclaredFieldValue " + name + ": " + e);
            return null;
        }
    }

    public static void setFieldValue(Object target, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        // Failures are thrown to the caller rather than logged.
        findField(target.getClass(), name).set(target, value);
    }

    public static void setFieldValue(Object target, Class<?> cls, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        findField(cls, name).set(target, value);
    }

    public static void setField(Object target, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        findField(target.getClass(), name).set(target, value);
    }

    public static void setField(Object target, Class<?> cls, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        findField(cls, name).set(target, value);
    }

    private static Object invokeQuietly(Method method, Object target, Object[] args) {
        try {
            // Every failure, including an exception thrown inside the method (wrapped in
            // InvocationTargetException), becomes null. So null can also mean a successful call
            // that returned null or nothing.
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException e) {
            LogUtils2.w(TAG, "invoke " + method.getName() + ": " + e);
            return null;
        }
    }

    public static Object invokeMethod(Method method, Object target, Object[] args) {
        // A null method gives null without trying the call.
        return method == null ? null : invokeQuietly(method, target, args);
    }

    /**
     * Calls the no-argument method declared by the named class on the target; null when it is not
     * there.
     */
    public static Object invokeMethod(Object target, String className, String methodName) {
        try {
            // A missing class or method is logged and gives null, the same as a failed call.
            return invokeQuietly(findMethod(Class.forName(className), methodName, null), target, null);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            LogUtils2.w(TAG, "invokeMethod " + methodName + ": " + e);
            return null;
        }
    }

    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            // The search starts at the target's runtime class and needs the exact parameter types.
            return invokeQuietly(findMethod(target.getClass(), methodName, parameterTypes), target, args);
        } catch (NoSuchMethodException e) {
            LogUtils2.w(TAG, "invokeMethod " + methodName + ": " + e);
            return null;
        }
    }

    public static Object invokeMethod(Object target, Class<?> cls, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            return invokeQuietly(findMethod(cls, methodName, parameterTypes), target, args);
        } catch (NoSuchMethodException e) {
            LogUtils2.w(TAG, "invokeMethod " + methodName + ": " + e);
            return null;
        }
    }

    public static Object invokeDeclaredMethod(Object target, Class<?> cls, String methodName, Class<?>[] parameterTypes, Object[] args) {
        // Same as invokeMethod with an explicit starting class.
        return invokeMethod(target, cls, methodName, parameterTypes, args);
    }

    /**
     * Calls the method of that name whose parameters accept the arguments.
     */
    public static Object invoke(Object target, String methodName, Object... args) {
        Object[] values = args == null ? new Object[0] : args;
        Method method = findCompatibleMethod(target.getClass(), methodName, values);
        // Unlike a failure inside the method, which gives null, a method that is not there is
        // thrown as IllegalStateException.
        if (method == null) {
            throw new IllegalStateException(new NoSuchMethodException(target.getClass().getName() + "." + methodName));
        }
        return invokeQuietly(method, target, values);
    }

    public static Object invoke(Method method, Object target, Object... args) {
        // Unlike the other invoke, this takes the Method directly; a null method or null arguments
        // are handled by invokeMethod and invokeQuietly.
        return invokeMethod(method, target, args);
    }
}

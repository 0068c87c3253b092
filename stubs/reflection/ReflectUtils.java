package reflection;

import java.lang.reflect.Method;

/**
 * Stand-in for the vendor library's reflection helper: calls a public method by name, or returns
 * null when the object has none (as the platform's views lack the vendor's material calls).
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    public static Object invoke(Object target, String name, Object... args) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}

package floatutils;

/**
 * Float comparison with a tolerance, for blur progress values between 0 and 1.
 */
public final class FloatUtils {
    private static final float EPSILON = 1e-4f;

    private FloatUtils() {
    }

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}

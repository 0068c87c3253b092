package ed;

/**
 * The press and focus feedback of the span being touched: which span it is, whether it is
 * pressed or focused, and the alpha (0 to 1) it is drawn with in each case.
 */
public class PressFeedback {
    private static Object pressedSpan;
    private static boolean pressing;
    private static boolean focusing;
    private static float pressAlpha = 1.0f;
    private static float focusAlpha = 1.0f;

    public static Object getPressedSpan() {
        return pressedSpan;
    }

    public static boolean isPressing() {
        return pressing;
    }

    public static boolean isFocusing() {
        return focusing;
    }

    public static float getPressAlpha() {
        return pressAlpha;
    }

    public static float getFocusAlpha() {
        return focusAlpha;
    }
}

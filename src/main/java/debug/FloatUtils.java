package debug;

/**
 * The debug output of the floating layouts; off unless a debug build turns it on.
 */
public class FloatUtils {
    public static boolean debugEnabled = false;
}

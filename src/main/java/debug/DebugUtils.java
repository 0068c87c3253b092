package debug;

import com.android.notes.utils.LogUtils2;

/**
 * Debug log of the steps of a share into notes.
 */
public class DebugUtils {
    private static final String TAG = "ShareStep";

    public static void logStep(boolean flag, String step) {
        LogUtils2.d(TAG, step + " (" + flag + ")");
    }
}

package tracing;

import com.android.notes.utils.LogUtils2;

/**
 * Log of the stages of a migration restore (start, end) and of the errors that ended one.
 */
public class SpeedDefaults {
    private static final String TAG = "IOSNotesRestore";

    public static void logStage(String method, String stage) {
        LogUtils2.info(TAG, method + ": " + stage + " at " + System.currentTimeMillis());
    }

    public static void logException(String method, Throwable e) {
        LogUtils2.error(TAG, method + " failed: " + e);
    }
}

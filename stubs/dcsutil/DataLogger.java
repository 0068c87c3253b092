package dcsutil;

import android.util.Log;

/**
 * Stand-in for the data service SDK's logger.
 */
public final class DataLogger {
    private static final String TAG = "DcsSdk";

    public static void debug(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void error(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }
}

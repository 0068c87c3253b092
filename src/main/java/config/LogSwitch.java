package config;

import android.util.Log;

/**
 * Whether the app's detailed (debug) logs are written: the platform's log level for the app's tag.
 */
public final class LogSwitch {
    private static final String TAG = "Notes";

    private LogSwitch() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}

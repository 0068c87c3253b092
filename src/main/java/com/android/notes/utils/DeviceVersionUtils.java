package com.android.notes.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * System version facts, and the system's quiet modes (do not disturb, focus, learning), reread
 * when one of them changes.
 */
public class DeviceVersionUtils {
    private static final String TAG = "DeviceVersionUtils";
    private static volatile boolean sInQuietMode;

    /** The system restores exact alarms itself (Android 12 and later). */
    public static boolean isVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static void onModeSettingChanged(Context context) {
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        boolean quiet = Settings.Global.getInt(resolver, "zen_mode", 0) != 0
                || Settings.Global.getInt(resolver, "current_focus_mode", 0) != 0
                || Settings.Secure.getInt(resolver, "current_learning_mode", 0) != 0;
        sInQuietMode = quiet;
        LogUtils2.d(TAG, "quiet mode: " + quiet);
    }

    public static boolean isInQuietMode() {
        return sInQuietMode;
    }
}

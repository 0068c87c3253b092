package com.android.notes.historyversion;

import com.android.notes.utils.AppLog;

/**
 * The history screens' usage events. Nothing in the code names their event ids, so they are
 * written to the log only.
 */
public class HistoryVersionReporter {
    private static final String TAG = "HistoryVersionReporter";

    /** Text of a version was selected (its copy menu opened). */
    public static void report() {
        AppLog.info(TAG, "history text selected");
    }

    /** mode 1: cloud space low, 2: none left; action 1: upgrade, 2: dismiss. */
    public static void reportCloudTipClick(int mode, int action) {
        AppLog.info(TAG, "cloud tip click mode=" + mode + " action=" + action);
    }

    public static void reportCloudTipExposure(int mode) {
        AppLog.info(TAG, "cloud tip exposure mode=" + mode);
    }

    /** action 1: manage storage, 2: dismiss. */
    public static void reportLocalTipClick(int action) {
        AppLog.info(TAG, "local tip click action=" + action);
    }

    public static void reportLocalTipExposure() {
        AppLog.info(TAG, "local tip exposure");
    }

    public static void reportHistoryListExposure(int hasSyncError, int historyCount, int restoredCount,
            int sameDeviceCount, int diffDeviceCount, int deviceCount, String snapshotTimeKeys) {
        AppLog.info(TAG, "history list exposure syncError=" + hasSyncError + " count=" + historyCount
                + " restored=" + restoredCount + " sameDevice=" + sameDeviceCount + " diffDevice="
                + diffDeviceCount + " devices=" + deviceCount + " days=" + snapshotTimeKeys);
    }

    /** A day key yyyyMMdd as yyyy-MM-dd; any other key unchanged. */
    public static String formatTimeKey(String timeKey) {
        if (timeKey == null || timeKey.length() != 8) {
            return timeKey;
        }
        return timeKey.substring(0, 4) + "-" + timeKey.substring(4, 6) + "-" + timeKey.substring(6);
    }
}

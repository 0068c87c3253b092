package com.android.notes.handwritten.utils;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;

/** Reports a fault of the handwritten screens to the app's exception statistics. */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(int code, String message) {
        LogUtils2.error(TAG, message);
        StatisticsUtils.reportException(code, message);
    }

    public static void reportException(int code, String message, Throwable throwable) {
        report(code, message + ": " + throwable);
    }
}

package com.android.notes.utils;

/**
 * Fault reports under this name: the same as {@link ReportHelper}, plus report, which these callers
 * use for reportEvent.
 */
public class FfpmReporter extends ReportHelper {

    public static void report(String errorEvent, int eventType, int module, String submodule, int errorCode, String errorMessage) {
        reportEvent(errorEvent, eventType, module, submodule, errorCode, errorMessage);
    }
}

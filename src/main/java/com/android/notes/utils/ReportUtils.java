/*
 * Gives fault-report and usage-event calls the names its callers use, each forwarding its
 * arguments unchanged: the six- and seven-argument forms go to methods inherited from
 * ReportHelper, and the varargs reportEvent goes to StatisticsUtils.
 */
package com.android.notes.utils;

/**
 * Fault reports under this name: the same as {@link ReportHelper}, plus the names these callers
 * use; its usage events go to {@link StatisticsUtils}.
 */
public class ReportUtils extends ReportHelper {

    public static void report(String errorEvent, int eventType, int module, String submodule, int errorCode, String errorMessage) {
        // Six typed arguments cannot match this class's boolean-and-varargs reportEvent, so the
        // call resolves to the inherited six-argument one.
        reportEvent(errorEvent, eventType, module, submodule, errorCode, errorMessage);
    }

    public static void reportBizEvent(String errorEvent, int eventType, int module, String submodule, int errorCode, String errorMessage) {
        reportEvent(errorEvent, eventType, module, submodule, errorCode, errorMessage);
    }

    public static void reportError(String errorEvent, int eventType, int module, String submodule, int errorCode, String errorMessage) {
        reportEvent(errorEvent, eventType, module, submodule, errorCode, errorMessage);
    }

    public static void reportError(String errorEvent, int eventType, int module, String submodule, String logicSubmodule, int errorCode, String errorMessage) {
        // The added logicSubmodule selects the detailed form.
        reportEventDetailed(errorEvent, eventType, module, submodule, logicSubmodule, errorCode, errorMessage);
    }

    public static void reportException(String errorEvent, int eventType, int module, String submodule, int errorCode, String errorMessage) {
        // Goes to the by-name form, unlike the other error entries.
        reportEventByName(errorEvent, eventType, module, submodule, errorCode, errorMessage);
    }

    public static void reportEvent(String eventId, boolean delay, String... keyValues) {
        StatisticsUtils.reportEvent(eventId, delay, keyValues);
    }
}

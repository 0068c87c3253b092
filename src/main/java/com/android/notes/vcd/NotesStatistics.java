/*
 * Static front over VivoDataReporter: init() initialises the reporter at most once, and each
 * report method passes its arguments unchanged to one of four reporter calls. The four calls are a
 * single or a trace event, each sent at once or later. report() and reportWithMap() are plain
 * aliases of reportEvent().
 */
package com.android.notes.vcd;

import android.content.Context;

import java.util.Map;

/**
 * Statistics entry of the newer code: forwards single events and trace events to the data
 * reporter, which stays silent until it is initialised.
 */
public final class NotesStatistics {
    /**
     * All three constants are 1; TYPE_DEFAULT and MODULE_CODE just repeat DEFAULT_EVENT_TYPE.
     */
    public static final int DEFAULT_EVENT_TYPE = 1;
    public static final int TYPE_DEFAULT = DEFAULT_EVENT_TYPE;
    public static final int MODULE_CODE = DEFAULT_EVENT_TYPE;

    /**
     * Volatile, so isInitialized() sees the latest value without taking the lock that init()
     * holds.
     */
    private static volatile boolean initialized = false;

    private NotesStatistics() {
    }

    public static synchronized void init(Context context) {
        // A repeated call or a null context returns before touching the reporter, so init2 runs at
        // most once.
        if (initialized || context == null) {
            return;
        }
        VivoDataReporter.init2(context);
        // Set only after init2 returns: if init2 throws, the flag stays false and a later init()
        // tries again.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * A single event reported at once.
     */
    public static void reportStartEvent(Context context, String eventId, String startTime, String duration, Map<String, String> params) {
        VivoDataReporter.reportSingleImmediateEvent(context, eventId, startTime, duration, params);
    }

    /**
     * A single event reported with the next batch.
     */
    public static void reportTraceEvent(Context context, String eventId, String startTime, String duration, Map<String, String> params) {
        VivoDataReporter.reportSingleDelayEvent(context, eventId, startTime, duration, params);
    }

    public static void reportEvent(Context context, String eventId, int eventType, Map<String, String> params,
                                   Map<String, String> pierceParams, boolean interceptPierce) {
        // Trace event sent at once; pierceParams and interceptPierce go through exactly as given.
        VivoDataReporter.reportTraceImmediateEvent(context, eventId, eventType, params, pierceParams, interceptPierce);
    }

    public static void report(Context context, String eventId, int eventType, Map<String, String> params,
                              Map<String, String> pierceParams, boolean interceptPierce) {
        reportEvent(context, eventId, eventType, params, pierceParams, interceptPierce);
    }

    public static void reportWithMap(Context context, String eventId, int eventType, Map<String, String> params,
                                     Map<String, String> pierceParams, boolean interceptPierce) {
        reportEvent(context, eventId, eventType, params, pierceParams, interceptPierce);
    }

    public static void reportSingleEvent(Context context, String eventId, int eventType, Map<String, String> params,
                                         Map<String, String> pierceParams, boolean interceptPierce) {
        // Trace event sent later, the delayed counterpart of reportEvent().
        VivoDataReporter.reportTraceDelayEvent(context, eventId, eventType, params, pierceParams, interceptPierce);
    }
}

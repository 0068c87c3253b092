/*
 * Every id-based report method passes through record, which writes one debug log line with a kind
 * (event, trace, single, click or exposure), the id, the delay flag and any parameters. Key/value
 * varargs are first paired into an ordered map. The delay flag is only printed; nothing is queued
 * or postponed. The code-and-message reports skip record and log directly, errors and exceptions
 * at warning level. The throwable helpers turn an exception into text for such messages.
 */
package com.android.notes.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Usage statistics. Events are recorded locally (the log, tag "NotesStatistics"); nothing leaves the
 * device. Event ids are the "040|…" strings the callers pass; extra parameters come as a map or as
 * key/value pairs.
 */
public class StatisticsUtils {
    private static final String TAG = "NotesStatistics";

    /**
     * Null params print as "params=null", so a report without parameters still produces one line.
     */
    private static void record(String kind, String eventId, boolean delay, Map<String, ?> params) {
        Log.d(TAG, kind + " id=" + eventId + " delay=" + delay + " params=" + params);
    }

    /**
     * Keeps the callers' order, because a LinkedHashMap prints its entries in insertion order.
     */
    private static Map<String, String> pairs(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        if (keyValues != null) {
            // Reads keys and values in steps of two; an odd trailing key has no value and is
            // dropped. For example ("a","1","b") gives {a=1}. A repeated key keeps its first
            // position but takes the later value.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    /** The kind of folder the home shows, as the reports count it (see NotesFolderEntity.getFolderType). */
    public static int getFolderType(androidx.lifecycle.LiveData<com.android.notes.sidebar.NotesFolderEntity> folder) {
        // With no folder posted to the LiveData yet, the type counts as 0.
        return folder.getValue() == null ? 0 : folder.getValue().getFolderType();
    }

    /** The home page shown (0 the notes), as the reports count it: from 1. */
    public static int toPositionValue(int position) {
        // Shifts the zero-based page index by one, so page 0 (the notes) is reported as 1.
        return position + 1;
    }

    public static void reportEvent(String eventId, boolean delay) {
        record("event", eventId, delay, null);
    }

    public static void reportEvent(String eventId, boolean delay, Map<String, ?> params) {
        record("event", eventId, delay, params);
    }

    public static void reportEvent(String eventId, boolean delay, String... keyValues) {
        record("event", eventId, delay, pairs(keyValues));
    }

    /**
     * Numeric events have no id or parameters, so they are logged directly rather than through
     * record.
     */
    public static void reportEvent(int type, int code, String operation) {
        Log.d(TAG, "event type=" + type + " code=" + code + " operation=" + operation);
    }

    public static void report(String eventId, boolean delay) {
        record("event", eventId, delay, null);
    }

    public static void report(String eventId, boolean delay, String... keyValues) {
        record("event", eventId, delay, pairs(keyValues));
    }

    public static void report(int code, String message) {
        Log.d(TAG, "report code=" + code + " msg=" + message);
    }

    /**
     * Logs at warning level, unlike the debug-level reports, so errors stand out in the log.
     */
    public static void reportError(int code, String message) {
        Log.w(TAG, "error code=" + code + " msg=" + message);
    }

    public static void reportException(int code, String message) {
        Log.w(TAG, "exception code=" + code + " msg=" + message);
    }

    public static void onTraceEvent(String eventId, boolean delay, Map<String, ?> params) {
        record("trace", eventId, delay, params);
    }

    public static void reportTraceEvent(String eventId, boolean delay, Map<String, ?> params) {
        record("trace", eventId, delay, params);
    }

    public static void reportTrace(String eventId, boolean delay) {
        record("trace", eventId, delay, null);
    }

    public static void reportTrace(String eventId, boolean delay, String... keyValues) {
        record("trace", eventId, delay, pairs(keyValues));
    }

    public static void onSingleEvent(String eventId, boolean delay, Map<String, ?> params) {
        record("single", eventId, delay, params);
    }

    public static void reportSingleEvent(String eventId, boolean delay, Map<String, ?> params) {
        record("single", eventId, delay, params);
    }

    public static void onEvent(String eventId, boolean delay) {
        record("event", eventId, delay, null);
    }

    public static void reportEventWithMap(String eventId, boolean delay, Map<String, ?> params) {
        record("event", eventId, delay, params);
    }

    public static void reportEventParams(String eventId, boolean delay, String... keyValues) {
        record("event", eventId, delay, pairs(keyValues));
    }

    public static void reportClickEvent(String eventId, boolean delay) {
        record("click", eventId, delay, null);
    }

    public static void reportClickEventWithParam(String eventId, boolean delay, String... keyValues) {
        record("click", eventId, delay, pairs(keyValues));
    }

    public static void reportExposureEvent(String eventId, boolean delay) {
        record("exposure", eventId, delay, null);
    }

    public static void reportExposureEvent(String eventId, boolean delay, Map<String, ?> params) {
        record("exposure", eventId, delay, params);
    }

    public static void trackEvent(String eventId, boolean delay) {
        record("event", eventId, delay, null);
    }

    public static void trackEvent(String eventId, boolean delay, String... keyValues) {
        record("event", eventId, delay, pairs(keyValues));
    }

    public static void onEasterEggUnlocked() {
        record("event", "easter_egg_unlocked", false, null);
    }

    /**
     * Prints the full trace, with any causes, into a string buffer. A null throwable gives an
     * empty string rather than an exception, and the aliases below share this behaviour.
     */
    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String getStackTrace(Throwable t) {
        return getStackTraceString(t);
    }

    public static String getStackDetail(Throwable t) {
        return getStackTraceString(t);
    }

    public static String throwableToString(Throwable t) {
        return getStackTraceString(t);
    }

    public static String getExceptionInfo(Throwable t) {
        // Gives only the class name and message, without a trace, for example
        // "java.io.IOException: closed".
        return t == null ? "" : t.getClass().getName() + ": " + t.getMessage();
    }

    public static String getExceptionMessage(Throwable t) {
        // String.valueOf turns a missing message into the text "null", while a null throwable
        // gives "".
        return t == null ? "" : String.valueOf(t.getMessage());
    }
}

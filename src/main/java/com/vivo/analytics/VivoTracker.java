/*
 * Collects events from the report entry into a bounded in-memory list and into the debug log. Each
 * overload tags its event as delay or immediate and hands it to record. record shares the list
 * with getRecords under one lock, and getRecords returns a snapshot copy.
 */
package com.vivo.analytics;

import android.util.Log;

import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Telemetry sink. Events are recorded locally (the latest MAX_RECORDS, and the log); nothing is
 * sent anywhere.
 */
public final class VivoTracker {
    private static final String TAG = "VivoTracker";
    private static final int MAX_RECORDS = 200;
    private static final LinkedList<Object> RECORDS = new LinkedList<>();

    private VivoTracker() {
    }

    public static void onDelayEvent(SingleEvent event) {
        record("delay", event);
    }

    public static void onImmediateEvent(SingleEvent event) {
        record("immediate", event);
    }

    public static void onDelayEvent(TraceEvent event) {
        record("delay", event);
    }

    public static void onImmediateEvent(TraceEvent event) {
        record("immediate", event);
    }

    static void record(String mode, Object event) {
        if (event == null) {
            return;
        }
        synchronized (RECORDS) {
            RECORDS.addLast(event);
            // Evicts the oldest entry once the cap is passed, so the list never holds more than
            // 200. For example, the 201st event pushes out the first.
            if (RECORDS.size() > MAX_RECORDS) {
                RECORDS.removeFirst();
            }
        }
        // Logged outside the lock, so across threads the log order can differ from the order in
        // the list.
        Log.d(TAG, mode + " " + event);
    }

    /** The events recorded so far, oldest first. */
    public static List<Object> getRecords() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }
}

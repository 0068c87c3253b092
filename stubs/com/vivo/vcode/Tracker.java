package com.vivo.vcode;

import android.util.Log;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the telemetry SDK's reporter: nothing leaves the device; each event is logged and
 * kept in a bounded in-memory list.
 */
public class Tracker {

    public static final String OPERATION_TYPE = "operation_type";

    private static final String TAG = "Tracker";
    private static final int MAX_EVENTS = 500;
    private static final List<Object> EVENTS = new ArrayList<>();

    public static void onSingleEvent(SingleEvent event) {
        record(event);
    }

    public static void onTraceEvent(TraceEvent event) {
        record(event);
    }

    private static void record(Object event) {
        if (event == null) {
            return;
        }
        synchronized (EVENTS) {
            if (EVENTS.size() >= MAX_EVENTS) {
                EVENTS.remove(0);
            }
            EVENTS.add(event);
        }
        Log.d(TAG, String.valueOf(event));
    }
}

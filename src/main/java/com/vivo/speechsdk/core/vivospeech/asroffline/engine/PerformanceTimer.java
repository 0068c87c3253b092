/*
 * Measures elapsed wall-clock milliseconds between a start call and a stop call, keyed by event id
 * plus an offset, in static maps shared across the process. recordStart stores the current time.
 * stopTiming removes the entry, logs a named duration and returns it, or returns 0 when no start
 * was recorded. Ids started through startTimingOnce are kept in a list that is never cleared, and
 * any later start for such an id is ignored.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.engine;

import android.util.SparseArray;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.ArrayList;

public final class PerformanceTimer {
    public static final int EVENT_INIT_ENGINE = 1000001;
    public static final int EVENT_FIRST_RECORD_BYTE = 1000002;
    public static final int EVENT_ENGINE_FIRST_TEXT = 1000003;
    public static final int EVENT_USER_FIRST_TEXT = 1000004;

    public static final int EVENT_5 = 1000005;
    public static final int EVENT_6 = 1000006;
    public static final int EVENT_7 = 1000007;
    private static final String TAG = "PerformanceLog";
    /**
     * Start times by key fi + offsets; each stop removes its key, so a second stop for the same
     * key returns 0.
     */
    private static SparseArray<Long> pairs = new SparseArray<>();
    /**
     * Ids started with addGs true; membership blocks every later recordStart for that id, whatever
     * the offset or flag.
     */
    private static ArrayList<Integer> events = new ArrayList<>();

    public static void startTimingOnce(int fi) {
        recordStart(fi, true, 0);
    }

    /**
     * With addGs false, a repeated start for the same key overwrites the earlier time, so the
     * duration is measured from the latest start.
     */
    public synchronized static void recordStart(int fi, boolean addGs, int offsets) {
        if (events.contains(fi)) {
            return;
        }
        if (addGs) {
            events.add(fi);
        }
        pairs.put(offsets + fi, System.currentTimeMillis());
    }

    private static void discardTiming(int fi) {
        stopTiming(fi, 0);
    }

    public static long getTimingDuration(int fi) {
        return stopTiming(fi, 0);
    }

    /**
     * 结束计时并返回耗时（毫秒），未开始计时则返回 0
     */
    public synchronized static long stopTiming(int fi, int offsets) {
        // The name lookup below switches on fi, not key, so offset timings still log their event
        // name: fi 1000001 with offset 1000 reads key 1001001 and logs PER_INIT_ENGINE_DURATION.
        int key = fi + offsets;
        int index = pairs.indexOfKey(key);
        long duration = 0;
        if (index >= 0) {
            long time = pairs.get(key, 0l);
            pairs.remove(key);
            long now = System.currentTimeMillis();
            duration = now - time;

            String eventName = "UNKNOW NAME";
            switch (fi) {
                case EVENT_INIT_ENGINE:
                    eventName = "PER_INIT_ENGINE_DURATION";
                    break;
                case EVENT_FIRST_RECORD_BYTE:
                    eventName = "PER_FIRST_RECORD_BYTE_DURATION";
                    break;
                case EVENT_ENGINE_FIRST_TEXT:
                    eventName = "PER_ENGINE_FIRST_TEXT_DURATION";
                    break;
                case EVENT_USER_FIRST_TEXT:
                    eventName = "PER_USER_FIRST_TEXT_DURATION";
                    break;
            }
            LogUtil.d(TAG, eventName + "=" + duration + "ms");
        }
        return duration;

    }

    public static void startTiming(int fi) {
        recordStart(fi, false, 0);
    }

    public static void stopTimingQuietly(int fi) {
        stopTiming(fi, 0);
    }

    private static String getEventName(int fi) {
        String eventName = "UNKNOW NAME";
        switch (fi) {
            case EVENT_INIT_ENGINE:
                eventName = "PER_INIT_ENGINE_DURATION";
                break;
            case EVENT_FIRST_RECORD_BYTE:
                eventName = "PER_FIRST_RECORD_BYTE_DURATION";
                break;
            case EVENT_ENGINE_FIRST_TEXT:
                eventName = "PER_ENGINE_FIRST_TEXT_DURATION";
                break;
            case EVENT_USER_FIRST_TEXT:
                eventName = "PER_USER_FIRST_TEXT_DURATION";
                break;
        }
        return eventName;
    }
}

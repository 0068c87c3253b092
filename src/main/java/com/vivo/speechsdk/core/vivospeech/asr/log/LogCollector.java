/*
 * Measures elapsed wall-clock time per integer scope using static SparseArrays shared by the whole
 * process. markStart records a start timestamp for scope 1, and finishDuration turns it into a
 * duration, logs it with a label and stores it. getFirstByteDuration reads that stored value
 * afterwards. All methods that touch the maps lock on the class. reset clears everything and is
 * needed before a scope can be timed again.
 */
package com.vivo.speechsdk.core.vivospeech.asr.log;

import android.util.SparseArray;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class LogCollector {

    private final static String TAG = "LogCollector";
    public static final int TYPE_START = 0x00000000;
    public static final int TYPE_END = 0x00000001;

    /**
     * Has source retention only, so nothing checks annotated values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface Scope { }

    /**
     * Every map is keyed by scope, which is markType plus the type or offset argument.
     */
    private static SparseArray<Long> startTimes = new SparseArray<>();
    private static SparseArray<Long> endTimes = new SparseArray<>();
    private static SparseArray<Integer> states = new SparseArray<>();
    private static SparseArray<Long> durations = new SparseArray<>();

    /**
     * The sum TYPE_END + 0 gives scope 1, which computeDuration labels as first_byte_asr_duration.
     */
    public static void markStart() {
        markState(TYPE_END, 0);
    }

    /**
     * @param markType 标志位点
     */
    private static void mark(@Scope int markType, int type) {
        markState(markType, type);
    }

    /**
     * The first call for a scope sets its state to TYPE_START and stores the current time. While
     * the state stays TYPE_START, later calls return early, and finishing does not change the
     * state. So a new start is recorded only after reset.
     */
    private synchronized static void markState(int markType, int type) {
        int scope = markType + type;
        int val = states.get(scope, -1);
        if (val == -1) {
            states.put(scope, TYPE_START);
            val = TYPE_START;
        } else if (val == TYPE_START) {
            return;
        }
        if (val == TYPE_START && startTimes.get(scope) == null) {
            startTimes.put(scope, System.currentTimeMillis());
        }
        // This runs only when a scope's state is already TYPE_END. The shown code writes only
        // TYPE_START into states.
        if (val == TYPE_END) {
            endTimes.put(scope, System.currentTimeMillis());
        }
    }

    private synchronized static void logDuration(int markType) {
        computeDuration(markType, 0, false);
    }

    private synchronized static void logDurationWithOffset(int markType, int offset) {
        computeDuration(markType, offset, false);
    }

    public static synchronized long finishDuration(int markType) {
        return computeDuration(markType, 0, true);
    }

    /**
     * Returns -1 for a scope with no state. Example: markStart at 1000 ms and finishDuration(1) at
     * 1250 ms: the state 0 selects startTimes, key 1 & 1 is nonzero, and 250 is stored, logged and
     * returned.
     */
    private synchronized static long computeDuration(int markType, int offset, boolean isStore) {
        int scope = markType + offset;
        int val = states.get(scope, -1);
        if (val == -1) {
            return -1;
        }

        SparseArray<Long> cache = null;
        if (val == 0) {
            cache = startTimes;
        }

        if (val == 1) {
            cache = endTimes;
        }

        if (cache == null) {
            return -1;
        }

        long duration = 0;
        for (int i = 0; i < cache.size(); i++) {

            int key = cache.keyAt(i);
            // Keys are matched with a bitwise AND against scope, not by equality.
            if ((key & scope) == 0) {
                continue;
            }
            // The value and the removal use scope, not key. After removal, a later match finds no
            // entry, reads the default 0 and gives the current time as the duration.
            long startTime = cache.get(scope, 0L);
            cache.remove(scope);
            duration = System.currentTimeMillis() - startTime;
            if (isStore) {
                durations.put(scope, duration);
            }
            String suffix;
            switch (scope) {
                case 0x00000001://端点到首包的时间
                    suffix = "first_byte_asr_duration";
                    break;
                case 0x00000002://端点到最终结果的时间
                    suffix = "end_vad_tolast_duration";
                    break;
                default:
                    suffix = "unknow_duration";
                    break;
            }
            LogUtil.d(TAG, suffix + "=" + duration + "ms");
        }
        // Holds the value from the last matching key, or 0 if no key matched.
        return duration;
    }

    /**
     * 获取首包时长，如果未获取首包，则返回为0
     *
     * @return 返回首包时长
     */
    public synchronized static long getFirstByteDuration() {
        // Returns 0 until a duration for scope 1 has been stored with isStore true.
        return durations.get(0x00000001, 0L);
    }

    public synchronized static void reset() {
        startTimes.clear();
        durations.clear();
        endTimes.clear();
        states.clear();
    }
}

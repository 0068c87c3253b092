/*
 * Static click debouncing: isFastClick checks one shared timestamp, while the keyed variants keep
 * a last-accepted time per key hash in a small map. A click inside the window is reported as fast
 * and its time is not recorded, so the window is measured from the last accepted click.
 */
package com.android.notes.utils;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FastClickUtils {
    // Keeps only the most recent click records
    private static final LinkedHashMap clickTimes = new LinkedHashMap<Integer, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Long> eldest) {
            // Runs after each put, so the map holds at most ten entries; the eleventh new key
            // evicts the earliest-inserted one, since re-putting an existing key keeps its
            // position.
            return size() >= 11;
        }
    };
    /**
     * Starts at -1, so the first call sees a huge gap and is accepted.
     */
    private static long lastClickTime = -1;

    public static boolean isFastClick() {
        boolean isFast = false;
        long currentTime = System.currentTimeMillis();
        // Example: last accepted at 1000 and now 1300 gives 300 < 500, so it is fast and 1000
        // stays; at 1600 the gap is 600, so the click is accepted.
        long timeD = Math.abs(currentTime - lastClickTime);
        if (timeD < 500) {
            LogUtils.log("FastClickUtils", "isFastClick currentTime:" + currentTime + ", mLastClickTime:" + lastClickTime);
            isFast = true;
        } else {
            lastClickTime = currentTime;
        }
        return isFast;
    }

    public static void clearClickRecords() {
        clickTimes.clear();
    }

    public static boolean isDefaultFastClick() {
        return isFastClickWithin("CLICK_DEFAULT_KEY", 500L);
    }

    public static boolean isKeyFastClick(Object clickTag) {
        return isFastClickWithin(clickTag, 500L);
    }

    public static boolean isFastClickWithin(Object clickTag, long millis) {
        boolean isFast = true;
        Object key = clickTag;
        if (clickTag == null) {
            key = "CLICK_DEFAULT_KEY";
        }
        if (key instanceof View) {
            // Views are keyed by their id, so separate views with the same id share one record.
            key = Integer.valueOf(((View) key).getId());
        }
        // Records are keyed by hashCode alone, so distinct keys with equal hashes throttle each
        // other.
        int hashcode = key.hashCode();
        LogUtils.log("FastClickUtils", "<isFastClick> key-hash = " + hashcode);
        long currentTime = System.currentTimeMillis();
        LinkedHashMap linkedHashMap = clickTimes;
        Long lastTime = (Long) linkedHashMap.get(Integer.valueOf(hashcode));
        // Example with millis 500: a stored 2000 and now 2499 gives 499, so it is fast; at 2500
        // the gap is 500, so the click is accepted and stored.
        if (lastTime == null || Math.abs(currentTime - lastTime.longValue()) >= millis) {
            linkedHashMap.put(Integer.valueOf(hashcode), Long.valueOf(currentTime));
            isFast = false;
        }
        return isFast;
    }
}

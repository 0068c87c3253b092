package com.torviria.core.utils;

/**
 * Stand-in for the vendor's display refresh-rate service. A device without that service grants
 * no request: acquire answers -1 (no handle) and release has nothing to free.
 */
public class RefreshRateRequester {

    public static long acquire(String scene, String tag, int priority, int dfps, int configBits, int appDfps,
            int lowestFps, int groupId, int state, int duration, int pid, int flags, int extra1, int extra2) {
        return -1;
    }

    public static boolean release(long handle) {
        return handle <= 0;
    }
}

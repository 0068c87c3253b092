package startup;

import android.os.SystemClock;

/**
 * Time of the process start (uptime), for the start-up duration.
 */
public final class StartupTimer {
    private static volatile long startTime;

    private StartupTimer() {
    }

    public static void setStartTime(long uptimeMillis) {
        startTime = uptimeMillis;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static long elapsed() {
        return startTime == 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }
}

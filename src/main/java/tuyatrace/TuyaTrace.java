package tuyatrace;

import com.android.notes.utils.NoteLogger;

/**
 * The steps of opening a drawing, logged with the time since the first step.
 */
public final class TuyaTrace {
    private static long startTime = -1;

    private TuyaTrace() {
    }

    public static synchronized void record(String tag, String step) {
        long now = System.currentTimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        NoteLogger.d(tag, "TuyaTrace " + step + " +" + (now - startTime) + "ms");
    }

    public static synchronized void finish() {
        startTime = -1;
    }
}

package effecthelper;

import android.content.Context;

import com.android.notes.utils.DataReporter;

/**
 * The effect to-do widget's usage events (event id and key-value pairs).
 */
public final class EventTracker {
    private EventTracker() {
    }

    public static void report(Context context, String eventId, boolean delay, String... keyValues) {
        DataReporter.report(eventId, delay, keyValues);
    }
}

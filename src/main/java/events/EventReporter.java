package events;

import com.android.notes.utils.StatisticsUtils;

/**
 * Reports a tap on the meeting sheet: the record's scene and which control was used.
 */
public final class EventReporter {
    private EventReporter() {
    }

    public static void report(int scene, String action) {
        StatisticsUtils.reportEvent("meet_detail_click", true, "scene", String.valueOf(scene), "action", action);
    }
}

package recordreport;

import com.android.notes.utils.StatisticsUtils;

/**
 * Reports that a meeting card was placed in a note: its scene and whether it holds recordings.
 */
public final class AINotesRecordSpanUtils {
    private AINotesRecordSpanUtils() {
    }

    public static void reportEvent(int scene, boolean hasRecord) {
        StatisticsUtils.reportEvent("ai_transfer_card", true, "scene", String.valueOf(scene),
                "has_record", hasRecord ? "1" : "0");
    }
}

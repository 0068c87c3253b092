package com.android.notes.utils;

/**
 * Note editing statistics (saves, empty notes, text style use), recorded through
 * {@link StatisticsUtils}.
 */
public class NoteStatsReporter extends StatisticsUtils {

    /** A note saved: its guid, "auto" or "manual", the length of its content and the edit session. */
    public static void reportSaveEvent(String guid, String operation, long length, String sessionId) {
        reportEvent("040|note|save", true, "guid", guid, "operation", operation,
                "length", String.valueOf(length), "session", sessionId);
    }

    /** A note left empty, with the reason code. */
    public static void reportEmptyNote(String guid, int reason) {
        reportEvent("040|note|empty", true, "guid", guid, "reason", String.valueOf(reason));
    }

    /** A text style applied or cancelled from a panel. */
    public static void report(String source, String style, String action) {
        reportEvent("040|note|style", true, "source", source, "style", style, "action", action);
    }
}

package com.android.notes.utils;

/**
 * The usage statistics under this name (see {@link StatisticsUtils}), plus the steps and result of
 * an account data clean-up and the user-experience-plan switch report.
 */
public class BuriedPointReporter extends StatisticsUtils {

    /** Reports that the user-experience plan setting changed (the statistics switch follows it). */
    public static void reportUeip() {
        report("00010|040", false);
    }

    /** One phase ("todo", "folder", "notes") of an account clean-up starting or ending. */
    public static void reportStep(String phase, String step) {
        report("00011|040", false, "phase", phase, "step", step);
    }

    public static void reportCleanResult(long startTime, long endTime, int folderCount, int noteCount, int todoCount,
            boolean success, String detail) {
        report("00012|040", false, "duration", String.valueOf(endTime - startTime),
                "folder_count", String.valueOf(folderCount), "note_count", String.valueOf(noteCount),
                "todo_count", String.valueOf(todoCount), "result", success ? "1" : "0", "detail", detail);
    }
}

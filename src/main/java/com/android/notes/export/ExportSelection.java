package com.android.notes.export;

import java.util.ArrayList;

/**
 * The notes picked for a batch export (their ids), handed from the list screen to ExportService;
 * cleared when the last activity goes.
 */
public class ExportSelection {
    public static ArrayList selectedNotes = new ArrayList();

    public static void cleanup() {
        selectedNotes.clear();
    }
}

package com.android.notes.utils;

/**
 * The page a reminder was set from ("com.notes.view" or "com.notes.edit"), for the reminder's
 * report.
 */
public class NoteTrackingState {
    public static volatile String sPageSource;
}

package com.android.notes.utils;

/**
 * Flags of the editor that survive while another screen is open for a result: a cloud share
 * call is running, and a started screen's result is still to come.
 */
public class ActivityResultState {
    public static volatile boolean sCloudCalling;
    public static volatile boolean pending;
}

package com.vivo.speechsdk.core.internal.datatrack;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the speech SDK's usage reporter: nothing leaves the device; each event is logged.
 */
public final class DataTracker {
    private static final DataTracker INSTANCE = new DataTracker();

    private DataTracker() {
    }

    public static DataTracker getInstance() {
        return INSTANCE;
    }

    public void upload(String eventId, Map<String, String> params) {
        Log.i("DataTracker", eventId + " " + params);
    }
}

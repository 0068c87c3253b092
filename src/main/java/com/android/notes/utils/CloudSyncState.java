package com.android.notes.utils;

/**
 * The cloud sync switch as the reports carry it: "1" on, "0" off.
 */
public class CloudSyncState {

    public static String get() {
        return CloudSyncHelper.getInstance(ApplicationUtils.getApplication()).isSyncEnabled() ? "1" : "0";
    }
}

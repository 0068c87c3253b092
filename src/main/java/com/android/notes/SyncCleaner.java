package com.android.notes;

import syncclient.SyncClient;

/** A page's view goes away: the sync client lets go of what the page asked for. */
public class SyncCleaner {

    public static void clear() {
        SyncClient.getInstance().release();
    }
}

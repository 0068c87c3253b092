package com.android.notes;

import syncclient.SyncClient;

/** A page's view goes away: sync callbacks waiting for it are dropped. */
public class SyncCleaner {

    public static void clear() {
        SyncClient.getInstance().release();
    }
}

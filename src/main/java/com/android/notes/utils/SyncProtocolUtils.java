package com.android.notes.utils;

/**
 * Whether this build can open a note written with a given sync protocol version (one it knows,
 * that is, not newer than its own).
 */
public class SyncProtocolUtils {

    public static boolean isSupported(int syncProtocolVersion) {
        return syncProtocolVersion <= ExternalStorageUtils.getSyncProtocolVersion();
    }
}

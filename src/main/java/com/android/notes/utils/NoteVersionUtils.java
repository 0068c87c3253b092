package com.android.notes.utils;

/**
 * Whether this build can open a note of a sync protocol version; see
 * {@link SyncProtocolUtils#isSupported(int)}.
 */
public class NoteVersionUtils {

    public static boolean isSupportedVersion(long syncProtocolVersion) {
        return syncProtocolVersion <= ExternalStorageUtils.getSyncProtocolVersion();
    }
}

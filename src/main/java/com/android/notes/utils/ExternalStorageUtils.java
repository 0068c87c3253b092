package com.android.notes.utils;

import android.os.Environment;
import android.text.TextUtils;

/**
 * Facts the sync, share and handwriting code checks before it reads or sends a note's files: the
 * shared storage state, the note type of handwritten notes and the sync protocol this build speaks.
 */
public class ExternalStorageUtils {
    private static final String TAG = "ExternalStorageUtils";

    /** The note type of a handwritten note (VivoNotesContract.Note.HAND_WRITTEN_NOTE_TYPE). */
    public static final int HAND_WRITTEN_NOTE_TYPE = 100;
    /** The sync protocol version this build writes and reads. */
    public static final int SYNC_PROTOCOL_VERSION = 1;

    /** True when shared storage is mounted for reading and writing. */
    public static boolean isStorageReady() {
        String state;
        try {
            state = Environment.getExternalStorageState();
        } catch (RuntimeException e) {
            LogUtils2.w(TAG, "storage state: " + e);
            return false;
        }
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static int getSyncProtocolVersion() {
        return SYNC_PROTOCOL_VERSION;
    }

    public static boolean isHandwritten(int noteType) {
        return noteType == HAND_WRITTEN_NOTE_TYPE;
    }

    /** This build opens and edits handwritten notes. */
    public static boolean isSupportHandwritten() {
        return true;
    }

    /** A thumbnail description is usable when it is not empty. */
    public static boolean isValid(String info) {
        return !TextUtils.isEmpty(info);
    }
}

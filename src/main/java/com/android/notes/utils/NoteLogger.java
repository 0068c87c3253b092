package com.android.notes.utils;

import android.util.Log;

/**
 * The same log calls as LogUtils2, under this name; adds the names only these callers use.
 */
public class NoteLogger extends LogUtils2 {

    public static void trace(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

package com.android.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference files under the name the editor calls: the same as
 * {@link NotesUtils#getPreferences}.
 */
public class SharedPreferencesUtils {

    public static SharedPreferences getPreferences(Context context, String name) {
        return NotesUtils.getPreferences(context, name);
    }
}

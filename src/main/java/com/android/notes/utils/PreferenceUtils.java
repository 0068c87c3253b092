/*
 * Thin wrappers over SharedPreferences from NotesUtils.getPreferences that write and read values
 * of several types, choosing the typed putter or getter from the runtime class of the value or
 * default. Each write uses a fresh editor that is either applied in the background or committed
 * with a result, and the int helpers are tied to the "note_file" preferences.
 */
package com.android.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Set;

public class PreferenceUtils {

    /**
     * apply returns at once and writes to disk in the background, so there is no success result;
     * commitPreference is the variant that reports one.
     */
    public static void putPreference(Context context, @NonNull String name, String key, Object value) {
        SharedPreferences.Editor editor = NotesUtils.getPreferences(context, name).edit();
        putValueToEditor(key, value, editor);
        editor.apply();
    }

    /**
     * commit blocks until the write finishes and returns whether it succeeded.
     */
    public static boolean commitPreference(Context context, @NonNull String name, String key, Object value) {
        SharedPreferences.Editor editor = NotesUtils.getPreferences(context, name).edit();
        putValueToEditor(key, value, editor);
        return editor.commit();
    }

    private static void putValueToEditor(String key, Object value, SharedPreferences.Editor editor) {
        // Types are tested in this order, and any other type is stored as its toString text, so a
        // later read of that key needs a String default. value must be non-null, or toString
        // throws.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            // Unchecked cast: the set's elements must be Strings.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
    }

    /**
     * An int of the "note_file" preferences, 0 when unset.
     */
    public static int getInt(Context context, String key) {
        // If the key holds a non-int value, SharedPreferences.getInt throws ClassCastException.
        return (Integer) getNotePreference(context, key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // Applied asynchronously, yet a getInt right after still sees the value because apply
        // updates the in-memory copy immediately.
        putPreference(context, "note_file", key, value);
    }

    public static Object getNotePreference(Context context, String key, Object defaultValue) {
        return getPreference(context, "note_file", key, defaultValue);
    }

    // The type of the default value decides which getter is used; unsupported types yield null.
    public static Object getPreference(Context context, @NonNull String name, String key, Object defaultValue) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, name);
        // The default must match the stored type: reading a String entry with an Integer default
        // makes getInt throw ClassCastException.
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Set) {
            return sharedPreferences.getStringSet(key, (Set<String>) defaultValue);
        }
        return null;
    }
}

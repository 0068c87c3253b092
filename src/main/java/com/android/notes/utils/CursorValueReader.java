package com.android.notes.utils;

import android.database.Cursor;

import com.android.notes.synergy.SafeCursor;

/**
 * Column reads by name for the synergy code: the same as {@link SafeCursor} (a null cursor or a
 * missing column gives the default), under both names its callers use.
 */
public class CursorValueReader {

    public static int getInt(Cursor cursor, String column, int defValue) {
        return SafeCursor.getInt(cursor, column, defValue);
    }

    public static int getIntValue(Cursor cursor, String column, int defValue) {
        return SafeCursor.getInt(cursor, column, defValue);
    }

    public static long getLong(Cursor cursor, String column, long defValue) {
        return SafeCursor.getLong(cursor, column, defValue);
    }

    public static long getLongValue(Cursor cursor, String column, long defValue) {
        return SafeCursor.getLong(cursor, column, defValue);
    }

    public static String getStringValue(Cursor cursor, String column, String defValue) {
        return SafeCursor.getString(cursor, column, defValue);
    }
}

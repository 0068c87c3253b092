/*
 * Static helpers that read a named column from a Cursor's current row. They return the caller's
 * default when the cursor or column name is null, or when getColumnIndex reports no such column. A
 * NULL stored in an existing column is not swapped for the default. The value is whatever the
 * Cursor getter returns for it.
 */
package com.android.notes.synergy;

import android.database.CharArrayBuffer;
import android.database.Cursor;

public final class SafeCursor {
    /**
     * Only static helpers; no instances.
     */
    private SafeCursor() {}

    public static byte[] getBlob(Cursor cursor, String columnName, byte[] defValue) {
        if (cursor == null || columnName == null) {
            return defValue;
        }
        // getColumnIndex returns -1 for a column that is not in the result set.
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return defValue;
        }
        // The cursor's position is not checked. It must already be on a valid row.
        return cursor.getBlob(columnIndex);
    }

    /**
     * When the lookup fails, the buffer is left unchanged and nothing signals it.
     */
    public static void copyStringToBuffer(Cursor cursor, String columnName, CharArrayBuffer buffer) {
        if (cursor == null || columnName == null) {
            return;
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return;
        }
        cursor.copyStringToBuffer(columnIndex, buffer);
    }

    public static short getShort(Cursor cursor, String columnName, short defValue) {
        if (cursor == null || columnName == null) {
            return defValue;
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return defValue;
        }
        return cursor.getShort(columnIndex);
    }

    public static int getInt(Cursor cursor, String columnName, int defValue) {
        if (cursor == null || columnName == null) {
            return defValue;
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return defValue;
        }
        return cursor.getInt(columnIndex);
    }

    public static long getLong(Cursor cursor, String columnName, long defValue) {
        if (cursor == null || columnName == null) {
            return defValue;
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return defValue;
        }
        return cursor.getLong(columnIndex);
    }

    public static String getString(Cursor cursor, String columnName, String defValue) {
        if (cursor == null || columnName == null) {
            return defValue;
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return defValue;
        }
        return cursor.getString(columnIndex);
    }

    public static float getFloat(Cursor cursor, String columnName, float defValue) {
        if (cursor == null || columnName == null) {
            return defValue;
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return defValue;
        }
        return cursor.getFloat(columnIndex);
    }

    public static double getDouble(Cursor cursor, String columnName, double defValue) {
        if (cursor == null || columnName == null) {
            return defValue;
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return defValue;
        }
        return cursor.getDouble(columnIndex);
    }
}

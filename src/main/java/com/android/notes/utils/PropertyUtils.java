/*
 * Keeps string key/value pairs in the properties table of an SQLCipher database, one row per key
 * because the key is the primary key. Every write ends in insertProperties, which replaces the row
 * on conflict. updateProperty runs an UPDATE first and inserts only when no row matched. Reads
 * give the caller's default for a null database, an empty key, a missing row, a null value or a
 * query error. isAutoBillEnabled reads is_open through the bill content provider instead of an
 * open database.
 */
package com.android.notes.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The key/value properties of the bill database ("properties" table: is_encrypt, is_open,
 * is_bill_hidden, ...). A missing key reads as the caller's default.
 */
public class PropertyUtils {
    private static final String TAG = "PropertyUtils";
    private static final String TABLE = "properties";
    /**
     * The property to read is passed as the bill_prop query parameter of this URI rather than as a
     * selection.
     */
    private static final Uri PROP_URI = Uri.parse("content://com.provider.notesbill/notes_bill_prop");

    /** The columns of the properties table. */
    public static final class PropertiesColumns {
        public static final String PROPERTY_KEY = "property_key";
        public static final String PROPERTY_VALUE = "property_value";

        private PropertiesColumns() {
        }
    }

    /** Creates the properties table together with the other bill tables. */
    public static void onBillTablesCreated(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again on a database that already has the table without
        // failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + PropertiesColumns.PROPERTY_KEY + " TEXT PRIMARY KEY, "
                + PropertiesColumns.PROPERTY_VALUE + " TEXT)");
    }

    public static String getProperty(SQLiteDatabase db, String key, String defaultValue) {
        if (db == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        Cursor cursor = null;
        try {
            cursor = queryProperty(db, key);
            if (cursor != null && cursor.moveToFirst()) {
                // Index 1 is property_value, because queryProperty projects the key first and the
                // value second.
                String value = cursor.getString(1);
                return value == null ? defaultValue : value;
            }
        } catch (Exception e) {
            // A failure such as a missing table is logged, and the caller's default is returned
            // below.
            LogUtils2.e(TAG, "getProperty " + key + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /** Stores the value under the key, replacing an earlier one. */
    public static void setProperty(SQLiteDatabase db, String key, String value) {
        if (db == null || TextUtils.isEmpty(key)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(PropertiesColumns.PROPERTY_KEY, key);
        values.put(PropertiesColumns.PROPERTY_VALUE, value);
        insertProperties(db, values);
    }

    /** Changes the value of a stored key; a key not stored yet is added. */
    public static void updateProperty(SQLiteDatabase db, String key, String value) {
        if (db == null || TextUtils.isEmpty(key)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(PropertiesColumns.PROPERTY_VALUE, value);
        // update returns the number of rows changed, so 0 means the key is not stored yet.
        int rows = db.update(TABLE, values, PropertiesColumns.PROPERTY_KEY + "=?", new String[]{key});
        if (rows == 0) {
            setProperty(db, key, value);
        }
    }

    /** Inserts the row (property_key, property_value), replacing the row of the same key. */
    public static long insertProperties(SQLiteDatabase db, ContentValues values) {
        // A row without the primary key column is not written; -1 is returned instead.
        if (db == null || values == null || !values.containsKey(PropertiesColumns.PROPERTY_KEY)) {
            return -1;
        }
        // CONFLICT_REPLACE deletes any row with the same key before inserting, so setting a key
        // twice leaves one row with the later value.
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor queryAllProperties(SQLiteDatabase db) {
        return db.query(TABLE, new String[]{PropertiesColumns.PROPERTY_KEY, PropertiesColumns.PROPERTY_VALUE},
                null, null, null, null, null);
    }

    public static Cursor queryProperty(SQLiteDatabase db, String key) {
        return db.query(TABLE, new String[]{PropertiesColumns.PROPERTY_KEY, PropertiesColumns.PROPERTY_VALUE},
                PropertiesColumns.PROPERTY_KEY + "=?", new String[]{key}, null, null, null);
    }

    /** Whether automatic bookkeeping is switched on (the bill provider's "is_open" property). */
    public static boolean isAutoBillEnabled(Context context) {
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    PROP_URI.buildUpon().appendQueryParameter("bill_prop", "is_open").build(),
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the exact text "true" counts: "TRUE", a missing row or a failed query all
                // give false.
                return "true".equals(cursor.getString(1));
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "isAutoBillEnabled failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}

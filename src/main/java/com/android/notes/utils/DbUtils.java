package com.android.notes.utils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Key/value settings of the bill database (the "properties" table) under this name; see
 * {@link PropertyUtils}.
 */
public class DbUtils {

    public static String getValue(SQLiteDatabase db, String key, String defaultValue) {
        return PropertyUtils.getProperty(db, key, defaultValue);
    }

    public static void setValue(SQLiteDatabase db, String key, String value) {
        PropertyUtils.setProperty(db, key, value);
    }
}

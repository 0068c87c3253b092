/*
 * Opens the SQLite database file ai_writer.db at schema version 1 and creates one history table on
 * first use. getInstance hands out a single shared helper, so all callers share one connection
 * pool.
 */
package com.vivo.aiwriter.ui.instruction.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import b.LogBuilder;

import gk.BarAnchorHelper;

public class AIWriterDBHelper extends SQLiteOpenHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed helper.
     */
    public static volatile AIWriterDBHelper instance = null;

    /**
     * The table name comes from BarAnchorHelper at class initialisation. preset_cmd_id defaults to
     * -1 when a row is inserted without one.
     */
    public static final String createTableSql = LogBuilder.of("CREATE TABLE  IF NOT EXISTS ")
        .append(BarAnchorHelper.getTableName())
        .append(" (_id INTEGER PRIMARY KEY , preset_cmd_id INTEGER DEFAULT -1, preset_cmd_name TEXT, custom_cmd TEXT, create_time LONG, update_time LONG);")
        .toString();

    public static AIWriterDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AIWriterDBHelper.class) {
                if (instance == null) {
                    // The helper is built on the application context, so it never holds on to an
                    // Activity.
                    instance = new AIWriterDBHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public AIWriterDBHelper(Context context) {
        super(context, "ai_writer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

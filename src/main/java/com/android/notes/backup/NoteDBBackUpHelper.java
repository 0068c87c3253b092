/*
 * Keeps one shared helper for the backup notes database file, with opening and schema handling
 * inherited from NoteDBHelper. A callback passed to the parent logs and reports sqlite corruption.
 * isValidDb checks that the backup's notes table can be queried, and reports any failure along
 * with the stored and installed app version codes.
 */
package com.android.notes.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.android.notes.NotesApplication;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.Logger;

public final class NoteDBBackUpHelper extends NoteDBHelper {
    private static volatile NoteDBBackUpHelper instance;
    private static Context appContext;

    /**
     * The error handler reports code 902 with the file path. The message also says whether the
     * version code saved by NotesUtils differs from the installed package version, which it labels
     * as the apk being updated.
     */
    private NoteDBBackUpHelper(Context appContext) {
        super(appContext, "bak_notes.db", new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                Logger.e("NoteDBBackUpHelper", "<onCorruption> Corruption reported by sqlite on database: " + dbObj.getPath());
                int spVersion = NotesUtils.getVersionCode();
                int apkVersion = StaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.android.notes");

                VcdAssistantUtils.reportError(902, "bak_notes db open failed, reason=corruption, db file path=" +
                        dbObj.getPath() + ", db version=" + 45 + ", apk is updated? " + (spVersion != apkVersion) + ", apk sp version=" +
                        spVersion + ", apk current version=" + apkVersion + ", curtimemillis=" + System.currentTimeMillis());
            }
        });
    }

    /**
     * Double-checked locking on the volatile field builds the helper once and keeps only the
     * application context. The context passed to any later call is ignored.
     */
    public static NoteDBBackUpHelper getInstance2(Context context) {
        if (instance == null) {
            synchronized (NoteDBBackUpHelper.class) {
                if (instance == null) {
                    appContext = context.getApplicationContext();
                    instance = new NoteDBBackUpHelper(appContext);
                }
            }
        }
        return instance;
    }

    public boolean isValidDb() {
        Cursor countCursor = null;
        try {
            // An aggregate count without GROUP BY returns exactly one row, even for an empty
            // table. So true means the table could be read, not that it holds notes.
            countCursor = getReadableDatabase().rawQuery("select count(_id) from notestable", null);
            if (countCursor != null && countCursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            Logger.e("NoteDBBackUpHelper", "<isValidDb> ", e);
            int spVersion = NotesUtils.getVersionCode();
            int apkVersion = StaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.android.notes");

            VcdAssistantUtils.reportError(903, "bak_notes db query failed, db version=45, apk is updated? " +
                    (spVersion != apkVersion) + ", apk sp version=" + spVersion + ", apk current version=" + apkVersion +
                    ", curtimemillis=" + System.currentTimeMillis() + ", exception=" + VcdAssistantUtils.getStackTraceString(e));
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return false;
    }
}

/*
 * Decides once whether bill features count as exposed, stores the decision in shared preferences,
 * and answers UI questions about bill tips and the bill entry. The holder builds the single
 * instance on the first getInstance call, and its constructor runs initState. A stored decision is
 * reused as is; otherwise, while BillUtils.getHasEnterNote67 is still false, it counts undeleted
 * bill rows and treats more than 50 as exposed. needShowBillTips and shouldShowBillEntry combine
 * the cached flag with BillUtils status checks.
 */
package com.android.notes.notesbill;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.android.notes.NotesApplication;
import com.android.notes.db.BillDbHelper;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.NoteLog;

import net.sqlcipher.database.SQLiteDatabase;

public final class BillExposeHelper {
    private static final String TAG = "BillExposeHelper";
    private static final String DE_BILL_TIPS_PREF = "bill_tips";
    private static final String BILL_EXPOSED = "bill_exposed";
    private static final String KEY_HAS_ENTER_NOTE_67 = "has_enter_note_67";

    /**
     * Mirrors the stored state after initState and is true only for stored value 2;
     * saveExposedState updates it together with the preferences.
     */
    private boolean mBillExposed;

    private BillExposeHelper() {
        initState();
    }

    public static BillExposeHelper getInstance() {
        return BillExposeHolder.INSTANCE;
    }

    private void initState() {
        boolean needExposeBill = false;
        // 0: not decided yet, 1: not exposed, 2: exposed
        int state = readExposedState();
        // A decided state, 1 or 2, is final, so the count query and the flag write run only while
        // the stored value is still 0.
        if (state != 0) {
            mBillExposed = state == 2;
            NoteLog.debug(TAG, "<init>, mBillExposed: " + mBillExposed);
            return;
        }

        // If the flag is already set, needExposeBill stays false and state 1 is stored.
        if (!BillUtils.getHasEnterNote67()) {
            NoteLog.debug(TAG, "<init>, hasn't enter67");
            long billCount = queryBillDetailCount();
            // The count query stops at 51 rows, so this is true once 51 or more undeleted rows
            // exist; with exactly 50 it stays false.
            if (billCount > 50) {
                needExposeBill = true;
            }
            markHasEnterNote67();
        }

        saveExposedState(needExposeBill);
        NoteLog.debug(TAG, "<init>, needExposeBill: " + needExposeBill);
    }


    public boolean isBillExposed() {
        return mBillExposed;
    }

    private int readExposedState() {
        SharedPreferences pref = NotesUtils.getPreferences(NotesApplication.getInstance(), DE_BILL_TIPS_PREF);
        return pref.getInt(BILL_EXPOSED, 0);
    }

    private void saveExposedState(boolean exposed) {
        mBillExposed = exposed;

        SharedPreferences prefs = NotesUtils.getPreferences(NotesApplication.getInstance(), DE_BILL_TIPS_PREF);
        SharedPreferences.Editor edit = prefs.edit();
        // apply writes asynchronously; mBillExposed is set first, so callers see the new value at
        // once.
        edit.putInt(BILL_EXPOSED, exposed ? 2 : 1);
        edit.apply();
    }

    public boolean needShowBillTips() {
        if (mBillExposed) {
            return false;
        }
        // When not exposed, tips show only if BillUtils reports that bills exist.
        return !BillUtils.isBillEmpty();
    }

    // Counts undeleted bill details, capped at 51 rows.
    private long queryBillDetailCount() {
        BillDbHelper dbHelper = BillDbHelper.getInstance(NotesApplication.getInstance());
        SQLiteDatabase db = dbHelper.getWritableDatabase(DatabaseKeyUtils.getDatabaseKey());
        Cursor cursor = null;
        long count = 0;
        try {
            // The inner LIMIT 51 bounds the scan; 51 rows are enough for the more-than-50 test in
            // initState.
            String sql = " SELECT count(_id) \n" +
                    "     FROM notes_bill_detail \n" +
                    "     WHERE _id IN (SELECT _id \n" +
                    "                  FROM notes_bill_detail \n" +
                    "                  WHERE deleted=0 limit 51)";
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            // Any failure leaves count at 0, which initState treats as not exposed.
            NoteLog.errorWithTrace(TAG, "getBillDetailCount failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        NoteLog.debug(TAG, "<getBillDetailCount> " + count);
        return count;
    }

    public boolean shouldShowBillEntry() {
        if (mBillExposed) {
            return false;
        }
        // Migration status 3 hides the entry even when there are no bills; otherwise empty bill
        // data shows it, and non-empty data needs a completed migration.
        if (BillUtils.getBillMigrationStatus() == 3) {
            return false;
        }
        if (BillUtils.isBillEmpty()) {
            return true;
        }
        return BillUtils.isBillMigrationCompleted();
    }

    private void markHasEnterNote67() {
        NoteLog.debug(TAG, "<setHasEnterNote67>");
        SharedPreferences pref = NotesUtils.getPreferences(NotesApplication.getInstance(), DE_BILL_TIPS_PREF);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_HAS_ENTER_NOTE_67, true);
        editor.apply();
    }

    private static class BillExposeHolder {
        private static final BillExposeHelper
                INSTANCE = new BillExposeHelper();
    }
}

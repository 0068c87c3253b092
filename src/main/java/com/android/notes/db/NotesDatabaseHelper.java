package com.android.notes.db;

import android.content.Context;

/**
 * The name under which part of the code opens the encrypted bill database (BillDbHelper).
 */
public final class NotesDatabaseHelper {
    private NotesDatabaseHelper() {
    }

    public static BillDbHelper getInstance(Context context) {
        return BillDbHelper.getInstance(context);
    }
}

package com.android.notes.query;

import android.database.Cursor;

/**
 * NotesQueryTask calls one of these per query, on the main thread.
 */
public interface QueryCallback {

    /**
     * When task query success.
     * @param cursor cursor.
     */
    void onLoaded(Cursor cursor);

    /**
     * When task query fail.
     */
    void onError(int errorCode);

    /**
     * When task query success and cursor is empty.
     */
    void onEmpty();

}

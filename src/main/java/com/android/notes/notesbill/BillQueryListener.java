/*
 * Callback contract with four hooks for delivering query results: a string map, a code, a cursor,
 * and a flag with package name and source.
 */
package com.android.notes.notesbill;

import android.database.Cursor;

import java.util.HashMap;

public interface BillQueryListener {
    void onMapLoaded(HashMap<String, String> result);

    void onCodeChanged(int code);

    void onCursorLoaded(Cursor cursor);

    void onFlagAndName(boolean auto_left_game_score, String packageName, long source);

}

/*
 * Asks the content resolver for only the _id column of the matching rows and returns the cursor's
 * row count, so no other column data is fetched.
 */
package com.android.notes.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Counts the rows a query matches; 0 when it fails.
 */
public class DbQueryUtils {
    private static final String TAG = "DbQueryUtils";

    public static int queryCount(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (context == null || uri == null) {
            return 0;
        }
        // The try-with-resources closes the cursor after counting; a null cursor from the resolver
        // also counts as 0.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, selection,
                selectionArgs, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            // The error is logged, not rethrown, so a caller cannot tell a failed query from one
            // that matched nothing.
            LogUtils2.e(TAG, "queryCount failed: " + e);
            return 0;
        }
    }
}

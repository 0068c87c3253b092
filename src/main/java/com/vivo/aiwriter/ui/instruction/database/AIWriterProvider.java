/*
 * Exposes the history table through a ContentProvider with a single path, ai_history, under an
 * authority built from the host package name. Each operation gets the shared database helper,
 * rejects any URI that does not match, and passes projection, selection and sort straight to
 * SQLiteDatabase.
 */
package com.vivo.aiwriter.ui.instruction.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gk.BarAnchorHelper;

public class AIWriterProvider extends ContentProvider {

    /**
     * Static, so the matcher is shared by every provider instance in the process. Code 1 is the
     * only route registered.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // The authority is derived from the host package (inside the notes app too:
        // com.provider.notes is NoteProvider's). It must be set before addURI reads it.
        Context context = getContext();
        if (context != null) {
            BarAnchorHelper.isNotesApp = "com.android.notes".equals(context.getPackageName());
            BarAnchorHelper.authority = context.getPackageName() + ".com.provider.ai.writer";
        }
        // Any URI other than authority/ai_history matches NO_MATCH, and every operation below
        // treats that as an error.
        uriMatcher.addURI(BarAnchorHelper.getAuthority(), "ai_history",
            1);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        AIWriterDBHelper databaseHelper = AIWriterDBHelper.getInstance(getContext());
        // getReadableDatabase normally returns the same writable database that getWritableDatabase
        // would, which is why insert, delete and update also use it.
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        // The database is opened before the URI is checked, so a bad URI still causes the file to
        // be opened or created.
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return database.query(BarAnchorHelper.getTableName(), projection, selection, selectionArgs,
            null, null, sortOrder);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // The same MIME type is returned for every matched URI.
        return "vnd.android.cursor.item/ai_history";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        AIWriterDBHelper databaseHelper = AIWriterDBHelper.getInstance(getContext());
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // _ID is passed as the null-column hack, so an empty ContentValues still inserts a row.
        // SQLite returns -1 on failure, and this method then returns null.
        long id = database.insert(BarAnchorHelper.getTableName(), BaseColumns._ID, values);
        if (id > 0) {
            return ContentUris.withAppendedId(uri, id);
        }

        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {

        AIWriterDBHelper databaseHelper = AIWriterDBHelper.getInstance(getContext());
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Returns the number of rows deleted. A null selection deletes every row.
        return database.delete(BarAnchorHelper.getTableName(), selection,
            selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        AIWriterDBHelper databaseHelper = AIWriterDBHelper.getInstance(getContext());
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Returns the number of rows changed. A null selection updates every row.
        return database.update(BarAnchorHelper.getTableName(), values, selection,
            selectionArgs);
    }
}

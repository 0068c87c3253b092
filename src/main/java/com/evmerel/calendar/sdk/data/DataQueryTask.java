package com.evmerel.calendar.sdk.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * One query run off the main thread: the cursor is handed to a {@link CursorParser}, its text is
 * stored under "holidays" in the cookie values and the handler is told on its own thread.
 */
public class DataQueryTask implements Runnable {

    /**
     * Turns a query cursor into the text the caller keeps.
     */
    public interface CursorParser {
        String parse(Cursor cursor);
    }

    private final DataQueryHandler handler;
    private final ContentResolver resolver;
    private final int token;
    private final Object cookie;
    private final Uri uri;
    private final String[] selectionArgs;
    private final ContentValues values;
    private final CursorParser parser;

    DataQueryTask(DataQueryHandler handler, ContentResolver resolver, int token, Object cookie, Uri uri,
                  String[] selectionArgs, ContentValues values, CursorParser parser) {
        this.handler = handler;
        this.resolver = resolver;
        this.token = token;
        this.cookie = cookie;
        this.uri = uri;
        this.selectionArgs = selectionArgs;
        this.values = values;
        this.parser = parser;
    }

    @Override
    public void run() {
        ContentValues result = values;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, selectionArgs, null);
            String parsed = parser.parse(cursor);
            if (result == null) {
                result = new ContentValues();
            }
            result.put("holidays", parsed);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        final ContentValues delivered = result;
        handler.post(() -> handler.onParsedQueryComplete(token, cookie, delivered));
    }
}

package com.evmerel.calendar.sdk.data;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An {@link AsyncQueryHandler} that can also run a query whose cursor is parsed in the
 * background ({@link #startParsedQuery}); the parsed result arrives in
 * {@link #onParsedQueryComplete}.
 */
public class DataQueryHandler extends AsyncQueryHandler {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private final Context mContext;

    public DataQueryHandler(Context context) {
        super(context.getContentResolver());
        mContext = context;
    }

    public void startParsedQuery(int token, Object cookie, Uri uri, String[] selectionArgs,
                                 ContentValues values, DataQueryTask.CursorParser parser) {
        sExecutor.execute(new DataQueryTask(this, mContext.getContentResolver(), token, cookie, uri,
                selectionArgs, values, parser));
    }

    protected void onParsedQueryComplete(int token, Object cookie, ContentValues object) {
    }
}

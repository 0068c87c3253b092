/*
 * Counts rows in the notes provider and reads one preference, off the main thread, and hands the
 * result to a callback. startQuery() runs collect() on AsyncTask's thread pool. doInBackground
 * turns any RuntimeException, including a missing cursor, into a null result. onPostExecute then
 * maps null to onFailure(FAILURE_QUERY) and any map to onParamsReady. cancelQuery() cancels the
 * task and drops it; a cancelled AsyncTask skips onPostExecute, so the callback then hears
 * nothing. Each startQuery() replaces the stored task, so only the latest one can be cancelled.
 */
package com.android.notes.vcd;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.NoteLog;

import java.util.HashMap;
import java.util.Map;

import appcontext.GlobalContext;

/**
 * The daily data collection: counts the stored notes, folders and to-dos off the main thread and
 * hands the parameter groups to the callback on the main thread ("paramsDistribution": the
 * counts, "paramsSwitch" and "if_bill": the bill function switch as stored).
 */
public class VCDNotesTask {
    private static final String TAG = "VCDNotesTask";

    /** The provider could not be queried. */
    public static final int FAILURE_QUERY = 1;

    private final VCDResultCallback callback;
    private CollectTask collectTask;

    public VCDNotesTask(VCDResultCallback callback) {
        this.callback = callback;
    }

    public void startQuery() {
        NoteLog.debug(TAG, "startQuery");
        collectTask = new CollectTask();
        collectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelQuery() {
        if (collectTask != null) {
            collectTask.cancel(true);
            collectTask = null;
        }
    }

    /**
     * Counts by querying only the _id column and reading the cursor's row count. A null cursor
     * throws, which doInBackground reports as a failure. The cursor is closed in finally even if
     * getCount throws.
     */
    private static int count(ContentResolver resolver, Uri uri, String selection) {
        Cursor cursor = resolver.query(uri, new String[]{"_id"}, selection, null, null);
        if (cursor == null) {
            throw new IllegalStateException("no cursor for " + uri);
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private static Map<String, Map<String, String>> collect(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Only rows with DIRTY below 2 are counted. Each flag count adds one condition, e.g.
        // encrypted_num uses "DIRTY<2 AND IS_ENCRYPTED=1" with the contract's column names.
        String visible = VivoNotesContract.Note.DIRTY + "<2";
        Map<String, String> distribution = new HashMap<>();
        distribution.put("notes_num", String.valueOf(count(resolver, VivoNotesContract.Note.CONTENT_URI, visible)));
        distribution.put("encrypted_num", String.valueOf(count(resolver, VivoNotesContract.Note.CONTENT_URI,
                visible + " AND " + VivoNotesContract.Note.IS_ENCRYPTED + "=1")));
        distribution.put("alarm_num", String.valueOf(count(resolver, VivoNotesContract.Note.CONTENT_URI,
                visible + " AND " + VivoNotesContract.Note.HAS_ALARM + "=1")));
        distribution.put("stick_top_num", String.valueOf(count(resolver, VivoNotesContract.Note.CONTENT_URI,
                visible + " AND " + VivoNotesContract.Note.IS_STICK_TOP + "=1")));
        distribution.put("folder_num", String.valueOf(count(resolver, VivoNotesContract.Folder.CONTENT_URI,
                VivoNotesContract.Folder.FOLDER_DIRTY + "<2")));
        distribution.put("todo_num", String.valueOf(count(resolver, VivoNotesContract.ToDo.CONTENT_URI,
                VivoNotesContract.ToDo.DIRTY + "<2")));

        SharedPreferences preferences = context.getSharedPreferences("note_file", Context.MODE_PRIVATE);
        // -1 when the preference was never written. The same value fills both groups, so a stored
        // 1 gives bill_function=1 and if_bill=1.
        int billFunction = preferences.getInt("bill_function", -1);
        Map<String, String> switches = new HashMap<>();
        switches.put("bill_function", String.valueOf(billFunction));
        Map<String, String> bill = new HashMap<>();
        bill.put("if_bill", String.valueOf(billFunction));

        Map<String, Map<String, String>> params = new HashMap<>();
        params.put("paramsDistribution", distribution);
        params.put("paramsSwitch", switches);
        params.put("if_bill", bill);
        return params;
    }

    private class CollectTask extends AsyncTask<Void, Void, Map<String, Map<String, String>>> {
        @Override
        protected Map<String, Map<String, String>> doInBackground(Void... params) {
            try {
                // Uses the process-wide context from GlobalContext; the task keeps no context of
                // its own.
                return collect(GlobalContext.getContext());
            } catch (RuntimeException e) {
                NoteLog.e(TAG, "collect failed: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, Map<String, String>> result) {
            // Without a callback the collected result is simply dropped.
            if (callback == null) {
                return;
            }
            if (result == null) {
                callback.onFailure(FAILURE_QUERY);
            } else {
                callback.onParamsReady(result);
            }
        }
    }
}

/*
 * Runs ClearUtils.clearFileByDB2 on the AsyncTask thread pool and reports its boolean result to a
 * ResultListener on the main thread. A true result goes to onSuccess and a false result to
 * onFailure. Both the listener and the task are set up in the constructor, and startOpen starts
 * the work.
 */
package com.android.notes.query;

import android.os.AsyncTask;

import com.android.notes.utils.ClearUtils;
import com.android.notes.utils.NoteLog;

public class NotesOpenTask {
    private ResultListener listener;
    private OpenNotesAsync openTask;

    public NotesOpenTask(ResultListener listener) {
        this.listener = listener;
        openTask = new OpenNotesAsync();
    }


    public void startOpen() {
        NoteLog.debug("NotesOpenTask", "startQuery");
        // AsyncTask runs only once, so each instance supports a single startOpen call.
        if (openTask != null) {
            openTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    private class OpenNotesAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return isReady(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyResult(result);
        }

        protected Boolean isReady(Void... params) {
            return ClearUtils.clearFileByDB2();
        }

        protected void notifyResult(Boolean result) {
            if (result) {
                listener.onSuccess(result);
            } else {
                listener.onFailure(result);
            }
            super.onPostExecute(result);
        }
    }
}

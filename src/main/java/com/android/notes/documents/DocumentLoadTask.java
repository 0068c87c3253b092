package com.android.notes.documents;

import android.os.AsyncTask;

import com.android.notes.NotesBaseApplication;

import java.util.List;

import docutil.DocumentQuery;
import model.DocumentItem;

/**
 * Loads the documents of a query off the main thread and hands the list to its callback, unless
 * the load was cancelled first.
 */
public class DocumentLoadTask extends AsyncTask<Void, Void, List<DocumentItem>> {

    public interface Callback {
        void onFileListLoaded(List fileList);
    }

    private final Callback callback;
    private final DocumentQuery query;

    public DocumentLoadTask(Callback callback, DocumentQuery query) {
        this.callback = callback;
        this.query = query;
    }

    @Override
    protected List<DocumentItem> doInBackground(Void... voids) {
        return query.query(NotesBaseApplication.getInstance().getContentResolver());
    }

    @Override
    protected void onPostExecute(List<DocumentItem> items) {
        callback.onFileListLoaded(items);
    }
}

/*
 * Runs notebook reads and writes on a shared executor and posts each answer back to the main
 * thread through Callback. getList filters and sorts the rows, updateItem writes only the title,
 * and deleteItem removes a row by id without an answer.
 */
package com.android.notes.handwritten.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.data.response.DataResult;
import com.android.notes.handwritten.data.response.ResponseSource;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import notestore.ThumbnailManager;

/**
 * The notebooks' rows in the notes table: read and written off the main thread, the answers given
 * back on it.
 */
public class NoteRepository {
    /**
     * Holds no state; each call gets the resolver afresh.
     */
    private static final NoteRepository INSTANCE = new NoteRepository();

    public static NoteRepository getInstance() {
        return INSTANCE;
    }

    private static ContentResolver resolver() {
        return AppContextHolder.getContext().getContentResolver();
    }

    /** The rows not locked away, newest first; with storedOnly, only those whose notebook is stored. */
    public void getList(boolean storedOnly, Callback callback) {
        ThreadUtils.getExecutor().execute(() -> {
            List<NoteHandwrittenBean> notes = new ArrayList<>();
            // Rows whose has_passwd is 2 are left out; NULL needs its own test, because a
            // comparison with NULL is never true in SQL.
            try (Cursor cursor = resolver().query(VivoNotesContract.Note.CONTENT_URI, NoteHandwrittenBean.COLUMNS,
                    "has_passwd IS NULL OR has_passwd != ?", new String[]{"2"}, "curtimemillis DESC")) {
                // A null cursor gives an empty list rather than an error.
                while (cursor != null && cursor.moveToNext()) {
                    NoteHandwrittenBean bean = new NoteHandwrittenBean(cursor);
                    // With storedOnly, a row also needs a guid for which ThumbnailManager finds a
                    // note.
                    if (!storedOnly || (bean.getGuid() != null && ThumbnailManager.getInstance().getNote(bean.getGuid()) != null)) {
                        notes.add(bean);
                    }
                }
            }
            MainThreadRunner.post(() -> callback.onResult(new DataResult<>(notes, ResponseSource.DATABASE)));
        });
    }

    /** Writes the note's title to its row; the answer is the note. */
    public void updateItem(NoteHandwrittenBean note, Callback callback) {
        ThreadUtils.getExecutor().execute(() -> {
            ContentValues values = new ContentValues();
            values.put("note_title", note.getTitle());
            // The row is found by the note's id; no other column changes.
            resolver().update(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, note.getNoteId()), values, null, null);
            MainThreadRunner.post(() -> callback.onResult(new DataResult<>(note, ResponseSource.DATABASE)));
        });
    }

    public void deleteItem(String id) {
        ThreadUtils.getExecutor().execute(() ->
                resolver().delete(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, Long.parseLong(id)), null, null));
    }

    public interface Callback {
        void onResult(DataResult result);
    }
}

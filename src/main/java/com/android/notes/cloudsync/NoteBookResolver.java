/*
 * Maps a synced note's note-book guid to a local folder id and name through up to three
 * notes_folder lookups, each falling through to the next when it finds nothing or fails. resolve
 * never returns null: with no match at all, the result is folder 0 with an empty name.
 */
package com.android.notes.cloudsync;

import android.database.Cursor;
import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.utils.LogUtils2;

/**
 * Finds the local folder (notes_folder row) that a synced note's note-book guid names: the row
 * whose id the guid holds, else the row of that folder name; the default folder (row 0) when
 * none matches.
 */
public final class NoteBookResolver {
    private static final String TAG = "NoteBookResolver";

    private NoteBookResolver() {
    }

    public static NoteBookInfo resolve(String noteBookGuid) {
        NoteBookInfo info = null;
        // A null or empty guid skips both lookups and goes straight to row 0. A digits-only guid
        // such as "12" is tried first as _id 12, then as a folder named "12".
        if (!TextUtils.isEmpty(noteBookGuid)) {
            if (TextUtils.isDigitsOnly(noteBookGuid)) {
                info = query("_id = ?", noteBookGuid);
            }
            if (info == null) {
                info = query("folder_name = ?", noteBookGuid);
            }
        }
        if (info == null) {
            info = query("_id = ?", "0");
        }
        return info != null ? info : new NoteBookInfo(0, "");
    }

    /**
     * Returns the first matching row, or null when no row matches or the query throws. The
     * exception is only logged, so resolve can fall through to its next step, and the finally
     * block closes the cursor on every path.
     */
    private static NoteBookInfo query(String selection, String arg) {
        Cursor cursor = null;
        try {
            cursor = NoteDBHelper.getInstance(NotesBaseApplication.getInstance()).getReadableDatabase()
                    .query("notes_folder", new String[]{"_id", "folder_name"}, selection, new String[]{arg},
                            null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new NoteBookInfo(cursor.getLong(0), cursor.getString(1));
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "resolve failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static class NoteBookInfo {
        private final long folderId;
        private final String folderName;

        public NoteBookInfo(long folderId, String folderName) {
            this.folderId = folderId;
            this.folderName = folderName;
        }

        public long getFolderId() {
            return folderId;
        }

        public String getFolderName() {
            return folderName;
        }
    }
}

/*
 * Removes a handwritten note by its guid, in one of two ways. It can delete it for good: the note
 * row, its resource rows, its directory of files and the handwriting cache. Or it can mark the row
 * with has_passwd 2 for the recycle bin. Both ways end by broadcasting a note state change and
 * report whether at least one note row changed.
 */
package com.android.notes;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.utils.HandwrittenCacheManager;

import java.io.File;

import broadcast.BroadcastSender;
import handwritingstore.FileConstants;

/**
 * Deletes a handwritten note, or moves it to the recycle bin (has_passwd 2), by its guid, and tells
 * the lists that the notes changed.
 */
public class NoteDeleteHelper {
    private NoteDeleteHelper() {
    }

    /** Deletes the note's row, its resource rows and its files. */
    public static boolean deleteNote(Context context, String guid, String id) {
        // A missing or empty guid deletes nothing, sends no broadcast and returns false.
        if (guid == null || guid.isEmpty()) {
            return false;
        }
        int rows = context.getContentResolver().delete(VivoNotesContract.Note.CONTENT_URI, "guid=?", new String[]{guid});
        context.getContentResolver().delete(VivoNotesContract.Resources.CONTENT_URI, "note_guid=?", new String[]{guid});
        deleteFiles(new File(FileConstants.getNotePath(guid)));
        HandwrittenCacheManager.clear();
        notifyChanged(context);
        return rows > 0;
    }

    public static boolean moveNoteToRecycle(Context context, String guid, String id) {
        ContentValues values = new ContentValues();
        values.put("has_passwd", 2);
        values.put("dirty", 1);
        values.put("curtimemillis", System.currentTimeMillis());
        int rows = context.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "guid=?", new String[]{guid});
        notifyChanged(context);
        return rows > 0;
    }

    private static void notifyChanged(Context context) {
        BroadcastSender.getInstance(context).sendBroadcast(new Intent("com.android.notes.NOTE_STATE_CHANGE"));
    }

    /**
     * Children are deleted before their parent because a directory can only be removed once it is
     * empty. listFiles returns null for a plain file or a missing path, which ends the recursion.
     */
    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}

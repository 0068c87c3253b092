/*
 * One shared instance turns a title and body into a single content-resolver insert. It reports the
 * same result code twice: to the optional callback and as the return value. Insert failures are
 * turned into that code rather than thrown.
 */
package convert;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.RemoteException;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.LogUtils2;

import sdkapi.IConvertCallback;

/**
 * Saves the text another app hands to NotesConvertService as a new note and tells the client's
 * callback the result (0 and the note's id, or -10002 when the note could not be saved).
 */
public class ConvertManager {
    private static final String TAG = "ConvertManager";
    private static final ConvertManager INSTANCE = new ConvertManager();

    public static ConvertManager getInstance() {
        return INSTANCE;
    }

    public int convert(String title, String content, IConvertCallback callback) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // A null title is stored as an empty string; content goes in as given, even null.
        values.put(VivoNotesContract.Note.NOTE_TITLE, title == null ? "" : title);
        values.put(VivoNotesContract.Note.CONTENT, content);
        values.put(VivoNotesContract.Note.NEW_CONTENT, content);
        // The creation time and the curtimemillis column share one timestamp.
        values.put(VivoNotesContract.Note.CREATETIME, now);
        values.put("curtimemillis", now);
        values.put(VivoNotesContract.Note.DIRTY, 1);
        int code = 0;
        String noteId = null;
        try {
            Uri uri = AppContextHolder.getContext().getContentResolver().insert(VivoNotesContract.CONTENT_URI, values);
            if (uri == null) {
                // No Uri back means no row; noteId stays null in the callback.
                code = -10002;
            } else {
                // parseId reads the Uri's last segment as the row id; a non-numeric one throws,
                // which the catch below turns into -10002.
                noteId = String.valueOf(ContentUris.parseId(uri));
            }
        } catch (RuntimeException e) {
            LogUtils2.e(TAG, "convert failed", e);
            code = -10002;
        }
        if (callback != null) {
            try {
                // A RemoteException here, such as from a client whose process has gone, is only
                // logged; the code is still returned.
                callback.onConvertResult(code, noteId);
            } catch (RemoteException e) {
                LogUtils2.e(TAG, "callback failed", e);
            }
        }
        return code;
    }
}

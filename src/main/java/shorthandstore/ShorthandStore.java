/*
 * Stores widget shorthands in a single note and mirrors them as a JSON list in private
 * preferences, together with that note's id. load reads synchronously; it first drops the stored
 * id and list when the note is gone, then reports to the listener. save works on a worker thread:
 * it prepends the shorthand, writes the joined text into the note (inserting one when there is
 * none), then updates the preferences. Preference and note access in load and save runs under one
 * static lock. noteId reflects only this instance's last load or successful save.
 */
package shorthandstore;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.appwidget.AppLockHelper;
import com.android.notes.appwidget.info.NotePart;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ThreadUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The shorthands of the shorthand widgets. All shorthands live in one note (its content lists
 * them, newest first); the list itself, with that note's id, is kept in the widget preferences.
 * When the user deletes the note, the shorthands start over in a new note.
 */
public class ShorthandStore {
    private static final String TAG = "ShorthandStore";
    private static final String PREFS = "shorthand_widget";
    private static final String KEY_NOTE_ID = "shorthand_note_id";
    private static final String KEY_LIST = "shorthand_list";
    /**
     * The lock is static, so separate store instances also exclude one another.
     */
    private static final Object LOCK = new Object();

    /**
     * Told the loaded shorthands, newest first, and whether their note is encrypted.
     */
    public interface OnLoadListener {
        void onLoaded(boolean isEncrypted, ArrayList<NotePart.Shorthand> shorthands);
    }

    /**
     * Used to deliver save callbacks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnLoadListener onLoadListener;
    private long noteId = -1L;

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    /** The id of the shorthand note as of the last load or save; -1 when there is none. */
    public long getNoteId() {
        return noteId;
    }

    /**
     * Reads the shorthands on the calling thread and hands them to the listener.
     */
    public void load(Context context) {
        ArrayList<NotePart.Shorthand> list;
        boolean isEncrypted;
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            noteId = prefs.getLong(KEY_NOTE_ID, -1L);
            // noteExists treats a missing row, or one with dirty 2 or more, as gone. It reports
            // true when the query fails, so a failing query keeps the id.
            if (noteId != -1L && !noteExists(context, noteId)) {
                LogUtils2.info(TAG, "<load> shorthand note " + noteId + " is gone");
                // Both keys are cleared together so the list does not outlive its note; the next
                // save starts a new note.
                prefs.edit().remove(KEY_NOTE_ID).remove(KEY_LIST).apply();
                noteId = -1L;
            }
            list = readList(prefs);
            // The encryption check runs only when a note id is still present.
            isEncrypted = noteId != -1L && NotesUtils.isEncryptedNote(noteId);
        }
        // The listener is called outside the lock, on the thread that called load.
        if (onLoadListener != null) {
            onLoadListener.onLoaded(isEncrypted, list);
        }
    }

    public void save(NotePart.Shorthand shorthand) {
        save(shorthand, null);
    }

    /**
     * Adds the shorthand on a worker thread; the callback is told on the main thread.
     */
    public void save(NotePart.Shorthand shorthand, AppLockHelper.SaveCallback callback) {
        // The background work always uses the application context, whichever screen calls save.
        final Context context = NotesApplication.getInstance();
        ThreadUtils.execute(() -> {
            NoteInfo saved = saveNow(context, shorthand);
            // Without a callback the save still runs; only its result goes unreported.
            if (callback != null) {
                mainHandler.post(() -> {
                    if (saved == null) {
                        callback.onFail();
                    } else {
                        callback.onSuccess(saved);
                    }
                });
            }
        });
    }

    private NoteInfo saveNow(Context context, NotePart.Shorthand shorthand) {
        // A shorthand needs text or a photo. One with neither is rejected before any database or
        // preference work.
        if (shorthand == null || (TextUtils.isEmpty(shorthand.text) && TextUtils.isEmpty(shorthand.photo))) {
            return null;
        }
        synchronized (LOCK) {
            try {
                SharedPreferences prefs = prefs(context);
                long id = prefs.getLong(KEY_NOTE_ID, -1L);
                ArrayList<NotePart.Shorthand> list = readList(prefs);
                // If the stored note no longer exists, the old list is discarded, so the new note
                // holds only this shorthand.
                if (id != -1L && !noteExists(context, id)) {
                    id = -1L;
                    list.clear();
                }
                // New shorthands go to the front, keeping the list newest first. Saving C onto [B,
                // A] gives [C, B, A] and content "C\nB\nA".
                list.add(0, shorthand);
                String content = noteContent(list);
                ContentValues values = new ContentValues();
                values.put(VivoNotesContract.Note.CONTENT, content);
                // The same joined text fills all three content columns.
                values.put("content_no_tag", content);
                values.put("new_content", content);
                values.put("curtimemillis", shorthand.modifyTime);
                // dirty is set to 1, below the value of 2 at which noteExists stops counting the
                // note.
                values.put("dirty", 1);
                if (id == -1L) {
                    // Creation fields are set only for a new note, whose create time is that of
                    // the shorthand that starts it.
                    values.put("createtime", shorthand.createTime);
                    values.put("folderID", 0);
                    values.put("state", 0);
                    values.put("has_alarm", 0);
                    values.put("has_passwd", 0);
                    values.put("is_default", 0);
                    Uri uri = context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
                    // A null insert result fails the save before the preferences change.
                    if (uri == null) {
                        return null;
                    }
                    id = ContentUris.parseId(uri);
                } else if (context.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values,
                        VivoNotesContract.Note.ID + "=?", new String[]{String.valueOf(id)}) <= 0) {
                    return null;
                }
                JSONArray array = new JSONArray();
                for (NotePart.Shorthand item : list) {
                    array.put(item.toJson());
                }
                // Preferences are updated only after the database write has succeeded, and still
                // under the lock.
                prefs.edit().putLong(KEY_NOTE_ID, id).putString(KEY_LIST, array.toString()).apply();
                noteId = id;
                NotesUtils.notifyDataChanged();
                NoteInfo noteInfo = new NoteInfo(context);
                noteInfo.setId(id);
                noteInfo.setContent(content);
                return noteInfo;
            } catch (Exception e) {
                LogUtils2.error(TAG, "<save> failed", e);
                return null;
            }
        }
    }

    private static String noteContent(ArrayList<NotePart.Shorthand> list) {
        StringBuilder builder = new StringBuilder();
        for (NotePart.Shorthand item : list) {
            // Text wins over photo for each line. An item with neither is skipped, so no blank
            // line appears; items [text "a"] and [photo "p"] give "a\np".
            String line = !TextUtils.isEmpty(item.text) ? item.text : item.photo;
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(line);
        }
        return builder.toString();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static ArrayList<NotePart.Shorthand> readList(SharedPreferences prefs) {
        ArrayList<NotePart.Shorthand> list = new ArrayList<>();
        String json = prefs.getString(KEY_LIST, null);
        // A missing list reads as an empty one.
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(NotePart.Shorthand.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "<readList> bad list", e);
        }
        return list;
    }

    private static boolean noteExists(Context context, long id) {
        // The selection filters dirty<2, so a row with dirty 2 or above counts as absent.
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{VivoNotesContract.Note.ID}, VivoNotesContract.Note.ID + "=? AND dirty<2",
                new String[]{String.valueOf(id)}, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            LogUtils2.error(TAG, "<noteExists> query failed", e);
            // On a query error the note is assumed to exist, so neither load nor save discards the
            // list because of it.
            return true;
        }
    }
}

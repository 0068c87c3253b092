package f9;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

/**
 * Stores a note built outside the editor (received by touch share) in the notes table: with the
 * action "add" as a new row, else as an update of the note's row. The callback hears when the
 * save starts and when it is done. The notes table keeps the text (new_content, from which the
 * provider derives the tagged content); the note's xhtml stays on the NoteInfo.
 */
public class NoteSaveManager {
    private static final String TAG = "NoteSaveManager";

    private static volatile NoteSaveManager sInstance;

    private String mAction;
    private NoteInfo mNoteInfo;
    private SaveCallback mCallback;

    private NoteSaveManager() {
    }

    public static NoteSaveManager getInstance() {
        if (sInstance == null) {
            synchronized (NoteSaveManager.class) {
                if (sInstance == null) {
                    sInstance = new NoteSaveManager();
                }
            }
        }
        return sInstance;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        mNoteInfo = noteInfo;
    }

    public void setCallback(SaveCallback callback) {
        mCallback = callback;
    }

    /** Saves the note set last; async runs the write on a worker thread, else on this one. */
    public void save(boolean async) {
        final NoteInfo noteInfo = mNoteInfo;
        final String action = mAction;
        final SaveCallback callback = mCallback;
        if (noteInfo == null) {
            return;
        }
        if (async) {
            ThreadUtils.runInBackground(() -> write(action, noteInfo, callback));
        } else {
            write(action, noteInfo, callback);
        }
    }

    private void write(String action, NoteInfo noteInfo, SaveCallback callback) {
        if (callback != null) {
            callback.onNoteSaving();
        }
        long now = System.currentTimeMillis();
        long createTime = noteInfo.getCreateTime() > 0 ? noteInfo.getCreateTime() : now;
        long modifyTime = noteInfo.getModifyTime() > 0 ? noteInfo.getModifyTime() : now;
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.NOTE_TITLE, noteInfo.getTitle());
        values.put(VivoNotesContract.Note.NEW_CONTENT, noteInfo.getRawContent());
        if (!TextUtils.isEmpty(noteInfo.getGuid())) {
            values.put(VivoNotesContract.Note.GUID, noteInfo.getGuid());
        }
        values.put(VivoNotesContract.Note.CREATETIME, createTime);
        values.put("curtimemillis", modifyTime);
        values.put("time_for_top_sort", modifyTime);
        values.put("alarmtime", noteInfo.getAlarmTime());
        values.put(VivoNotesContract.Note.DIRTY, 1);
        android.content.ContentResolver resolver = ApplicationUtils.getApplication().getContentResolver();
        boolean saved;
        if ("add".equals(action) || noteInfo.getUri() == null) {
            Uri uri = resolver.insert(VivoNotesContract.Note.CONTENT_URI, values);
            saved = uri != null;
        } else {
            saved = resolver.update(noteInfo.getUri(), values, null, null) > 0;
        }
        LogUtils2.debug(TAG, "save " + action + " saved=" + saved);
        if (saved && callback != null) {
            callback.onNoteSaved();
        }
    }

    public interface SaveCallback {
        void onNoteSaved();

        void onNoteSaving();
    }
}

package com.android.notes.appwidget;

import android.content.Context;

import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.NotesUtils;

/**
 * App lock state for the entries that open notes from outside the app (widgets, touch share): with
 * the lock on they open Notes, which asks for the lock first, instead of the editor.
 */
public final class AppLockHelper {

    /**
     * Told how a save started from a widget ended.
     */
    public interface SaveCallback {
        void onFail();

        void onSuccess(NoteInfo noteInfo);
    }

    private static volatile AppLockHelper sInstance;

    private AppLockHelper() {
    }

    public static AppLockHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppLockHelper.class) {
                if (sInstance == null) {
                    sInstance = new AppLockHelper();
                }
            }
        }
        return sInstance;
    }

    public boolean isNoteAppLocked() {
        return NotesUtils.isNotesLocked();
    }
}

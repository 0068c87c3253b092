/*
 * Records which notes are shared through the cloud as a guid string set in the notes preferences.
 * start adds a guid and cancelShare removes one, both through update. update reports each outcome
 * to the callback set by setCallback, until release clears it.
 */
package share;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.notes.NotesApplication;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.NotesUtils;

import java.util.HashSet;
import java.util.Set;

import sync.SyncCallback;

/**
 * The notes shared through the cloud, by guid, kept in the notes preferences: sharing a note
 * starts after the share page returns, cancelling stops it, and the callback hears each outcome.
 */
public final class CloudShareManager {
    private static final String PREFS = "notes_preferences";
    private static final String KEY = "cloud_shared_notes";
    private static final CloudShareManager INSTANCE = new CloudShareManager();
    private SyncCallback callback;

    private CloudShareManager() {
    }

    public static CloudShareManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(SyncCallback callback) {
        this.callback = callback;
    }

    private void update(NoteInfo noteInfo, boolean shared) {
        // A null note or a note without a guid is reported as failure with code -1, and the
        // preferences stay untouched.
        if (noteInfo == null || noteInfo.getGuid() == null) {
            if (callback != null) {
                callback.onFail(-1, "no note");
            }
            return;
        }
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getAppContext(), PREFS);
        // The stored set is copied before editing, because a set returned by getStringSet must not
        // be modified in place.
        Set<String> guids = new HashSet<>(preferences.getStringSet(KEY, new HashSet<>()));
        if (shared) {
            // Adding a guid already present, or removing one that is absent, still ends in
            // onSuccess.
            guids.add(noteInfo.getGuid());
        } else {
            guids.remove(noteInfo.getGuid());
        }
        // apply writes asynchronously, so onSuccess can be heard before the change reaches disk.
        preferences.edit().putStringSet(KEY, guids).apply();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void start(NoteInfo noteInfo) {
        update(noteInfo, true);
    }

    public void cancelShare(Activity activity, NoteInfo noteInfo) {
        update(noteInfo, false);
    }

    public void release() {
        callback = null;
    }
}

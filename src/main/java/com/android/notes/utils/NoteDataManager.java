package com.android.notes.utils;

import com.android.notes.NotesApplication;

/**
 * What the editors share about the note open now: its id and folder, and the state of the
 * toolbar guide (shown to the user until dismissed, kept in the notes preferences).
 */
public final class NoteDataManager {
    private static final String PREFS = "notes_preferences";
    private static final NoteDataManager INSTANCE = new NoteDataManager();
    private long noteId;
    private long folderId;

    private NoteDataManager() {
    }

    public static NoteDataManager getInstance() {
        return INSTANCE;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    /** The id of the note open now (0 when none is). */
    public long getCurrentNote() {
        return noteId;
    }

    public void setGuideState(int state) {
        NotesUtils.getPreferences(NotesApplication.getAppContext(), PREFS).edit().putInt("toolbar_guide_state", state).apply();
    }

    public void setGuideDismissed(boolean dismissed) {
        NotesUtils.getPreferences(NotesApplication.getAppContext(), PREFS).edit()
                .putBoolean("toolbar_guide_dismissed", dismissed).apply();
    }
}

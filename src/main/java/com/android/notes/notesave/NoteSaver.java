/*
 * Gathers a note's text, sync flag, title, guid and folder into a NoteInfo and hands it to the
 * shared NoteSaveManager. Callers fill the NoteData from getNoteData and set the info, callback
 * and source before start. start copies them into the NoteInfo, picks update or add by the id, and
 * begins the save.
 */
package com.android.notes.notesave;

import android.content.ContentUris;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;

import f9.NoteSaveManager;

/**
 * Saves a note written outside the editor (the launcher card's draft) through NoteSaveManager:
 * as a new note when the note id is 0, else over that note. The callback hears on the main thread
 * once the note is stored.
 */
public class NoteSaver {

    public interface Callback {
        void onSaveFail();

        void onSaveSuccess();
    }

    /** The note's text, and whether it is to be synced. */
    public static class NoteData {
        /**
         * Empty rather than null, so start sets empty content when no text was given.
         */
        private String text = "";
        private boolean synced;

        public void setText(String text) {
            this.text = text;
        }

        public void setSynced(boolean synced) {
            this.synced = synced;
        }
    }

    private final long noteId;
    private final NoteData noteData = new NoteData();
    private final NoteInfo noteInfo;
    private Callback callback;
    private int source = NoteSaveSource.SOURCE_DEFAULT;

    public NoteSaver(Context context, long noteId) {
        this.noteId = noteId;
        this.noteInfo = new NoteInfo(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setNoteInfo(String title, String guid, String folderGuid) {
        noteInfo.setTitle(title);
        noteInfo.setGuid(guid);
        noteInfo.setFolderGuid(folderGuid);
    }

    public NoteData getNoteData() {
        return noteData;
    }

    public void start(boolean async) {
        noteInfo.setContent(noteData.text);
        noteInfo.setSynced(noteData.synced);
        // Stored as text, so the default source 0 becomes "0".
        noteInfo.source = String.valueOf(source);
        // Only a positive id gets a row uri; 0 or below goes with the add action.
        if (noteId > 0) {
            noteInfo.setUri(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, noteId));
        }
        // Read once here, so a callback set after start does not hear this save.
        final Callback listener = callback;
        Handler main = new Handler(Looper.getMainLooper());
        NoteSaveManager manager = NoteSaveManager.getInstance();
        manager.setAction(noteId > 0 ? "update" : "add");
        manager.setNoteInfo(noteInfo);
        // The manager is one shared instance, so action, note and callback are all replaced before
        // save runs.
        manager.setCallback(new NoteSaveManager.SaveCallback() {
            @Override
            public void onNoteSaved() {
                if (listener != null) {
                    main.post(listener::onSaveSuccess);
                }
            }

            @Override
            public void onNoteSaving() {
            }
        });
        manager.save(async);
    }
}

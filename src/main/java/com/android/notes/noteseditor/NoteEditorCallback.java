/*
 * Callbacks from the editor: an outcome with a message, attribute changes and removals, a new note
 * id, reset and finish.
 */
package com.android.notes.noteseditor;

public interface NoteEditorCallback {

    void onResult(boolean success, String msg);

    void onAttributeChanged(int type, String content);

    void onAttributeRemoved(int type, String content);

    void onNoteIdChanged(long noteId);

    void onReset();

    void onFinish();
}

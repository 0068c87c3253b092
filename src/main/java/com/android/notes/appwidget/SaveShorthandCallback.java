/*
 * Forwards the outcome of saving a recognized shorthand. On success it reads the note ID from the
 * ShorthandStore that did the save and asks the provider held by the voice callback to push the
 * new shorthand to the shorthand widgets. A failure is only logged.
 */
package com.android.notes.appwidget;

import com.android.notes.appwidget.info.NotePart;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.LogUtils2;

import shorthandstore.ShorthandStore;

class SaveShorthandCallback implements AppLockHelper.SaveCallback {

    private static final String TAG = "Shorthand2x2AppWidget";

    final VoiceRecognizeCallback voiceCallback;
    final ShorthandStore shorthandLoader;
    final NotePart.Shorthand shorthand;

    SaveShorthandCallback(VoiceRecognizeCallback voiceCallback, ShorthandStore shorthandLoader, NotePart.Shorthand shorthand) {
        this.voiceCallback = voiceCallback;
        this.shorthandLoader = shorthandLoader;
        this.shorthand = shorthand;
    }

    @Override
    public void onFail() {
        LogUtils2.debug(TAG, "<onFail> save shorthand fail");
    }

    @Override
    public void onSuccess(NoteInfo noteInfo) {
        // The store is the same instance that `save` was called on, so the note ID is read from it
        // after the save.
        long noteId = shorthandLoader.getNoteId();
        voiceCallback.provider.notifyWidgetsOfNote(noteId, shorthand, voiceCallback.packageContext, voiceCallback.appWidgetManager);
    }

}

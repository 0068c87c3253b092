/*
 * Carries the outcome of saving a voice-recognized shorthand back to the widgets. On success it
 * passes the store's note ID and the saved shorthand to the provider held by the
 * VoiceRecognitionCallback. On failure it only logs, so the widgets keep their current content.
 */
package com.android.notes.appwidget;

import com.android.notes.appwidget.info.NotePart;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.LogUtils2;

import shorthandstore.ShorthandStore;

class SaveResultCallback implements AppLockHelper.SaveCallback {

    final VoiceRecognitionCallback voiceCallback;
    final ShorthandStore saver;
    final NotePart.Shorthand shorthand;

    SaveResultCallback(VoiceRecognitionCallback voiceCallback, ShorthandStore saver, NotePart.Shorthand shorthand) {
        this.voiceCallback = voiceCallback;
        this.saver = saver;
        this.shorthand = shorthand;
    }

    @Override
    public void onFail() {
        LogUtils2.debug("ShorthandAppWidget", "<onFail> save shorthand fail");
    }

    @Override
    public void onSuccess(NoteInfo noteInfo) {
        // The ID is read from the same store instance that did the save, after it reports success.
        final long noteId = saver.getNoteId();
        voiceCallback.provider.onShorthandSaved(noteId, shorthand, voiceCallback.context, voiceCallback.appWidgetManager);
    }
}

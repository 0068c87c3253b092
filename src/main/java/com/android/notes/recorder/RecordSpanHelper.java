/*
 * Connects one note editor's recorder callbacks to the record spans in its text. Each callback
 * first sends the call to the AudioRecorder2 instance. The refresh methods then copy recorder or
 * SpeechHelper times into the current span's RecordInfo, where width is logged as play time,
 * height as duration and duration as state. Finally they attach the span again over its
 * placeholder, starting at RecordInfo.sampleRate. Several paths also write the note text and style
 * positions back through the ContentResolver. Most refreshes do nothing until setRecordSpan has
 * given them a current span, and starting, pausing, stopping or saving first resets every other
 * span to state 15.
 */
package com.android.notes.recorder;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.NotesBaseFragment;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.span.render.SpanRender;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.LinedEditText;

/**
 * 录音及语音笔记相关span的功能实现
 */
public class RecordSpanHelper implements RecorderListener {
    /**
     * The span that the callbacks and refresh methods act on; while it is null the refresh methods
     * return at once. checkRecordSpanExists, refreshStopPlayingBeforeDelete and onSpanDeleted set
     * it back to null.
     */
    private RecordSpan recordSpan;
    /**
     * Source of the edit text, the editor helper and the span render helper; it is also called to
     * reset recorder state, read the record mode and prepare playback.
     */
    private NotesBaseFragment noteEditor;
    private LinedEditText contentView;
    private NotesSaveLoadHelper editorStateHelper;
    private Context context;
    private AudioRecorder2 recorder;
    /**
     * Gives the duration and cancels recognition when the editor's record mode is not 0; in mode 0
     * those times come from the recorder instead.
     */
    private SpeechHelper editorSettings;


    /**
     * The collaborators are read once here, so the helper keeps the edit text and editor helper
     * that existed at construction. getEditText must return a LinedEditText, or the cast throws
     * ClassCastException.
     */
    public RecordSpanHelper(NotesBaseFragment editor){
        noteEditor = editor;
        context = NotesApplication.getInstance();
        contentView = (LinedEditText)noteEditor.getEditText();
        editorStateHelper = noteEditor.getEditorHelper();
        recorder = AudioRecorder2.getInstance();
        editorSettings = SpeechHelper.getInstance();
    }

    public RecordSpan getRecordSpan() {
        return recordSpan;
    }

    public void setRecordSpan(RecordSpan recordSpan) {
        this.recordSpan = recordSpan;
    }

    /**
     * Brings the current span's times up to date before resuming, and resumes only when the
     * recorder reports state 1.
     */
    @Override
    public void onStart(){
        refreshPlayTime();
        if(recorder != null && recorder.getState() == 1){
            recorder.resumePlayback();
        }
    }

    /**
     * Despite its name it only logs seekTime and moves the player to it.
     */
    @Override
    public void onError(int seekTime) {
        NoteLog.debug("RecordSpanHelper", "seekTo,seekTime:" + seekTime);
        if(recorder != null){
            recorder.seekTo(seekTime);
        }
    }

    /**
     * Other spans go back to state 15 before a recording starts into dir.
     */
    @Override
    public void onPathReady(String dir){
        NoteLog.debug("RecordSpanHelper", "<startRecording>");
        resetOtherRecordSpans();
        startRecordingInside(dir);
    }

    /**
     * Pauses the player first, then resets the other spans, then resets the player itself.
     */
    @Override
    public void onPause() {
        if(recorder != null){
            recorder.pausePlayback();
        }
        resetOtherRecordSpans();
        resetRecorder();
    }

    /**
     * Stopping also resets the editor's recorder state and marks the note info as pending.
     */
    @Override
    public void onStop(){
        resetOtherRecordSpans();
        stopRecordingInside();
    }

    /**
     * Plays the saved file at dir for the current span, starting from the player's current
     * position.
     */
    @Override
    public void onFileSaved(String dir){
        resetOtherRecordSpans();
        playRecordingInside(dir);
    }

    /**
     * Pauses and then stops playback before stopPlaying; the span's info is not touched.
     */
    @Override
    public void onReset(){
        if(recorder != null){
            recorder.pausePlayback();
            recorder.stopPlayback();
        }
        stopPlaying();
    }

    @Override
    public void onCancel(){
        resetOtherRecordSpans();
        pauseRecordingInside();
    }

    /**
     * Marks the recorder as playing before stopPlaying is called on it.
     */
    @Override
    public void onPrepare(){
        if(recorder != null){
            recorder.setPlaying(true);
        }
        stopPlaying();
    }

    private SpanRender getSpanHelper(){
        return noteEditor.getSpanStyleHelper();
    }

    /**
     * In state 18, width follows the player position. Height is replaced, and the note saved, only
     * when the player duration has changed and is positive. For example, height 0 with a duration
     * of 5300 gives height 5300 and one save, and the next call, still at 5300, saves nothing. In
     * states 2 and 4 both fields take the recorded time, or the SpeechHelper duration outside
     * record mode 0.
     */
    public void refreshPlayTime() {
        if (recordSpan == null || contentView == null || recorder == null) {
            return;
        }
        final RecordInfo recordInfo = recordSpan.getRecord();

        if (recordInfo.duration == 18) {
            recordInfo.width = recorder.getCurrentPosition();
            if (recordInfo.height != recorder.getDuration()) {
                if (recorder.getDuration() > 0) {
                    recordInfo.height = recorder.getDuration();
                    NoteLog.debug("RecordSpanHelper", "refreshPlayTimeInside,recordDuration:" + recordInfo.height);
                    // The save needs a note URI; for a note without one the new duration lives
                    // only in the span.
                    Uri currentNoteUri = editorStateHelper.getNoteInfo().getNoteUri();
                    if (currentNoteUri != null) {
                        ContentValues values = new ContentValues();
                        SpanRender spanHelper = getSpanHelper();
                        // Invalid record tags are processed in the editable before its text is
                        // read, so new_content and the style positions come from the processed
                        // text.
                        spanHelper.processInvalidRecordTagsBeforeSave(contentView.getEditableText());
                        NoteLog.billDebug("RecordSpanHelper", "refreshPlayTimeInside,NEW_CONTENT:" + contentView.getText().toString());
                        values.put("new_content", contentView.getText().toString());
                        values.put("font_style_position", spanHelper.getAllStyleSpanPosition(-1, -1, contentView.getEditableText()));
                        StaticUtils.lastTime = editorStateHelper.getNoteInfo().getLastModifiedTime();
                        context.getContentResolver().update(currentNoteUri, values, null, null);
                    }
                }
            }
        } else if (recordInfo.duration != 20
                && (recordInfo.duration == 2 || recordInfo.duration == 4)) {
            if (noteEditor.getRecordMode() == 0) {
                recordInfo.width = recorder.getRecordedTime();
                recordInfo.height = recorder.getRecordedTime();
            } else {
                recordInfo.width = editorSettings.getRecordDuration();
                recordInfo.height = editorSettings.getRecordDuration();
            }
        }

        // Every refresh stamps endTime with the note info's current time before updateRecord
        // pushes the info into the span.
        recordInfo.endTime = editorStateHelper.getNoteInfo().getCurrentTime();

        recordSpan.updateRecord(recordInfo);

        String recordPlaceHolder = getRecordPlaceholder();
        // The span covers sampleRate up to sampleRate plus the 10-character placeholder, so it is
        // attached only when that range fits. With sampleRate 95 and a text of 104 chars, 105 >
        // 104 and nothing is set.
        if (recordInfo.sampleRate + recordPlaceHolder.length() <= contentView.getText().length()) {
            if (RecordUtils.recordExists(recordInfo.sourcePath)) {
                contentView.getEditableText().setSpan(recordSpan, recordInfo.sampleRate,
                        recordInfo.sampleRate + recordPlaceHolder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // When the file is gone the span is not attached, and its info goes to
                // addMissingRecordSpan.
                getSpanHelper().addMissingRecordSpan(recordInfo);
            }
        }
    }

    /**
     * Every record span whose path differs from the current span's gets state 15, play time 0 and
     * a seek bar refresh with false. Spans already in state 15, and spans without info, are
     * skipped. Nothing happens while there is no current span.
     */
    public void resetOtherRecordSpans() {
        NoteLog.debug("RecordSpanHelper", "<resetOtherRecordSpans>");
        if (contentView == null || recordSpan == null) {
            NoteLog.debug("RecordSpanHelper", "mContent is null or mImageSpan is null, return");
            return;
        }
        RecordSpan[] recordSpans = contentView.getEditableText().getSpans(0,
                contentView.getText().length(), RecordSpan.class);
        for (RecordSpan span : recordSpans) {
            // The current span is found by path rather than identity, so any span sharing its path
            // is also left alone.
            if (span == null || span.getRecordPath().equals(recordSpan.getRecordPath())) {
                continue;
            }
            RecordInfo recordInfo = span.getRecord();
            if (recordInfo == null) {
                continue;
            }

            if (recordInfo.duration == 15) {
                continue;
            }
            recordInfo.duration = 15;
            recordInfo.width = 0;
            recordInfo.endTime = editorStateHelper.getNoteInfo().getCurrentTime();
            span.updateRecord(recordInfo);
            span.refreshSeekbar(false);

            String recordPlaceHolder = getRecordPlaceholder();
            if (recordInfo.sampleRate + recordPlaceHolder.length() <= contentView.getText().length()) {
                // The span is removed and then set again over the same range; if its file no
                // longer exists it stays removed and addMissingRecordSpan receives its info.
                contentView.getEditableText().removeSpan(span);
                if (RecordUtils.recordExists(recordInfo.sourcePath)) {
                    contentView.getEditableText().setSpan(span, recordInfo.sampleRate,
                            recordInfo.sampleRate + recordPlaceHolder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    getSpanHelper().addMissingRecordSpan(recordInfo);
                }
            }
        }
    }


    /**
     * Records into path with an .m4a suffix; the other arguments are fixed values, and a null
     * recorder only logs.
     */
    public void startRecordingInside(String path){
        NoteLog.debug("RecordSpanHelper", "startRecordingInside");
        if (recorder == null) {
            NoteLog.debug("RecordSpanHelper", "mRecorder is null, return");
            return;
        }
        recorder.startRecording(2, path, ".m4a", true, 50000000L);
    }

    private void resetRecorder(){
        if(recorder != null){
            recorder.resetPlayer();
        }
    }


    /**
     * Stops playback, then recording. The editor's recorder state is then reset and the note's
     * pending flag set, and both of these happen even when recorder is null.
     */
    public void stopRecordingInside(){
        NoteLog.debug("RecordSpanHelper", "<stopRecordingInside>");
        if(recorder != null) {
            recorder.stopPlayback();
            recorder.stopRecording();
        }
        noteEditor.resetRecorderState();

        editorStateHelper.getNoteInfo().setPendingFlag(true);
    }

    /**
     * prepareForPlayback runs on the editor even when recorder or span is null; playback starts at
     * the player's current position and carries the current span's path.
     */
    private void playRecordingInside(String recordData){
        noteEditor.prepareForPlayback();
        if (recorder != null && recordSpan != null) {
            recorder.startPlayback(recordData, recorder.getCurrentPosition(), recordSpan.getRecordPath());
        }
    }

    private void stopPlaying() {
        if (recorder != null) {
            recorder.stopPlaying();
        }
    }

    /**
     * Stops playback before pausing the recording, then resets the editor's recorder state.
     */
    private void pauseRecordingInside() {
        if(recorder != null){
            recorder.stopPlayback();
            recorder.pauseRecording();
        }

        noteEditor.resetRecorderState();
    }

    /**
     * Marks the current span as played through: width and height both take the player duration and
     * the state becomes 20. Unlike the other refreshes, it attaches the span without checking that
     * the file exists.
     */
    public void refreshPlayComplete() {
        if (recordSpan == null || contentView == null || recorder == null) {
            return;
        }
        RecordInfo recordInfo = recordSpan.getRecord();
        if (recordInfo == null) {
            return;
        }
        recordInfo.height = recorder.getDuration();
        recordInfo.width = recordInfo.height;
        recordInfo.duration = 20;

        recordInfo.endTime = editorStateHelper.getNoteInfo().getCurrentTime();
        recordSpan.updateRecord(recordInfo);

        NoteLog.debug("RecordSpanHelper", "refreshPlayComplete,recordPlayTime:"+ recordInfo.width + ",recordDuration:"+ recordInfo.height
                + ",index:" + recordSpan.getRecordPath() + ",state:"+ recordInfo.duration);

        String recordPlaceHolder = getRecordPlaceholder();
        if (recordInfo.sampleRate + recordPlaceHolder.length() <= contentView.getText().length()) {
            contentView.getEditableText().setSpan(recordSpan, recordInfo.sampleRate,
                    recordInfo.sampleRate + recordPlaceHolder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        noteEditor.resetRecorderState();
    }

    /**
     * Returns true only when the text still holds a span whose path equals the current span's;
     * TextUtils.equals also matches two null paths. Otherwise recordSpan is cleared, and with a
     * null recordSpan the loop runs to the end and returns false.
     */
    private boolean checkRecordSpanExists() {
        if (contentView == null) {
            recordSpan = null;
            return false;
        }
        RecordSpan[] allSpans = contentView.getEditableText().getSpans(0, contentView.getText().length(), RecordSpan.class);
        if (allSpans.length == 0) {
            recordSpan = null;
            return false;
        }
        int i;
        for (i = 0; i < allSpans.length; i++) {
            if (recordSpan != null && TextUtils.equals(recordSpan.getRecordPath(), allSpans[i].getRecordPath())) break;
        }
        if (i == allSpans.length) {
            recordSpan = null;
            return false;
        }
        return true;
    }

    /**
     * Playback stops first, and if the span has left the text nothing else happens. States 2 and 4
     * take their final duration from the recorder, which is stopped, or from SpeechHelper, whose
     * recognition is cancelled. They then get play time 0 and state 3, and the note is saved. For
     * example, state 4 in mode 0 with a recorded time of 12000 ends as height 12000, width 0 and
     * state 3. States 18, 19 and 20 pause, set play time to the duration and become state 21. Any
     * other state only gets a new endTime and a redraw.
     */
    public void refreshStopRecording() {
        if (recordSpan == null || contentView == null || recorder == null || editorSettings == null) {
            return;
        }

        recorder.stopPlayback();

        if (!checkRecordSpanExists()) {
            return;
        }

        final RecordInfo recordInfo = recordSpan.getRecord();
        if (recordInfo == null) {
            return;
        }

        if (recordInfo.duration == 2
                || recordInfo.duration == 4) {

            if (noteEditor.getRecordMode() == 0) {
                recordInfo.height = recorder.getRecordedTime();
                recorder.stopRecording();
            } else {
                recordInfo.height = editorSettings.getRecordDuration();
                editorSettings.cancelRecognize();
            }

            recordInfo.width = 0;
            recordInfo.duration = 3;
            Uri currentNoteUri = editorStateHelper.getNoteInfo().getNoteUri();
            if (currentNoteUri != null) {
                ContentValues values = new ContentValues();

                SpanRender spanHelper = getSpanHelper();
                spanHelper.processInvalidRecordTagsBeforeSave(contentView.getEditableText());
                NoteLog.billDebug("RecordSpanHelper", "refreshStopRecording,NEW_CONTENT:" + contentView.getText().toString());
                values.put("new_content", contentView.getText().toString());
                values.put("font_style_position", spanHelper.getAllStyleSpanPosition(-1, -1, contentView.getEditableText()));
                StaticUtils.lastTime = editorStateHelper.getNoteInfo().getLastModifiedTime();

                context.getContentResolver().update(currentNoteUri, values, null, null);
            }
        } else if (recordInfo.duration == 18
                || recordInfo.duration == 19
                || recordInfo.duration == 20) {
            recorder.pauseRecording();
            recordInfo.width = recordInfo.height;
            recordInfo.duration = 21;
        }

        NoteLog.debug("RecordSpanHelper", "refreshStopRecording,recordPlayTime:"+ recordInfo.width + ",recordDuration:"+ recordInfo.height + ",index:" + recordSpan.getRecordPath());
        recordInfo.endTime = editorStateHelper.getNoteInfo().getCurrentTime();

        recordSpan.updateRecord(recordInfo);
        recordSpan.refreshSeekbar(false);

        String recordPlaceHolder = getRecordPlaceholder();
        // The same fit rule as refreshPlayTime, written the other way round; the span is removed
        // first and set again only when its file exists.
        if (contentView.getEditableText().length() >= recordInfo.sampleRate + recordPlaceHolder.length()) {
            contentView.getEditableText().removeSpan(recordSpan);
            if (RecordUtils.recordExists(recordInfo.sourcePath)) {
                contentView.getEditableText().setSpan(recordSpan, recordInfo.sampleRate,
                        recordInfo.sampleRate + recordPlaceHolder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                getSpanHelper().addMissingRecordSpan(recordInfo);
            }
        }
        noteEditor.resetRecorderState();
    }


    /**
     * Does nothing unless the text holds some record span. Otherwise it stops playback, and for
     * states 18, 19 and 20 it pauses and sets state 21 with play time equal to duration; states 2
     * and 4 are left as they are. It ends by clearing recordSpan, so later refreshes return at
     * once until setRecordSpan is called again.
     */
    public void refreshStopPlayingBeforeDelete() {
        if (contentView == null
                || !contentView.containsRecordSpan(0, contentView.getEditableText().toString().length())) {
            return;
        }
        if (recordSpan == null || contentView == null || recorder == null) {
            return;
        }

        recorder.stopPlayback();

        if (!checkRecordSpanExists()) {
            return;
        }

        final RecordInfo recordInfo = recordSpan.getRecord();
        if (recordInfo == null) {
            return;
        }
        if (recordInfo.duration == 18
                || recordInfo.duration == 19
                || recordInfo.duration == 20) {
            recorder.pauseRecording();
            recordInfo.width = recordInfo.height;
            recordInfo.duration = 21;
        }

        NoteLog.debug("RecordSpanHelper", "refreshStopPlayingBeforeDelete,recordPlayTime:"
                + recordInfo.width + ",recordDuration:" + recordInfo.height + ",index:"
                + recordSpan.getRecordPath());

        recordInfo.endTime = editorStateHelper.getNoteInfo().getCurrentTime();
        recordSpan.updateRecord(recordInfo);
        recordSpan.refreshSeekbar(false);

        String recordPlaceHolder = getRecordPlaceholder();
        if (contentView.getEditableText().length() >= recordInfo.sampleRate + recordPlaceHolder.length()) {
            contentView.getEditableText().removeSpan(recordSpan);
            if (RecordUtils.recordExists(recordInfo.sourcePath)) {
                contentView.getEditableText().setSpan(recordSpan, recordInfo.sampleRate,
                        recordInfo.sampleRate + recordPlaceHolder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                getSpanHelper().addMissingRecordSpan(recordInfo);
            }
        }
        noteEditor.resetRecorderState();
        recordSpan = null;
    }

    /**
     * Updates each record span in the text from the recorder and attaches it again. A span in
     * state 20 ends the whole pass, so spans after it in the array keep their old values and
     * placement.
     */
    public void restoreAllRecordImageSpans() {
        if(contentView == null){
            return;
        }
        RecordSpan[] recordSpans = contentView.getEditableText().getSpans(0, contentView.getText().length(), RecordSpan.class);
        for (RecordSpan span : recordSpans) {
            if(span == null)
                continue;
            RecordInfo recordInfo = span.getRecord();
            if (recordInfo == null) {
                continue;
            }
            recordInfo.endTime = editorStateHelper.getNoteInfo().getCurrentTime();
            if (recordInfo.duration == 18) {
                recordInfo.width = recorder.getRecordedTime();
                recordInfo.height = recorder.getDuration();
            } else if(recordInfo.duration == 20){
                return;
            } else if (recordInfo.duration == 2
                    || recordInfo.duration == 4) {
                recordInfo.width = recorder.getRecordedTime();

                // A negative recorded time is clamped to 0 and stops the recording.
                // resetOtherRecordSpans works against the current recordSpan, not against this
                // loop's span.
                if (recordInfo.width < 0) {
                    NoteLog.debug("RecordSpanHelper", "<restoreAllRecordImageSpans> recordPlayTime < 0, stop record.");
                    recordInfo.width = 0;

                    resetOtherRecordSpans();
                    stopRecordingInside();
                }

            }

            span.updateRecord(recordInfo);

            NoteLog.debug("RecordSpanHelper", "restoreAllRecordImageSpans,recordPlayTime:"
                    + recordInfo.width + ",recordDuration:" + recordInfo.height
                    + ",index:" + span.getRecordPath()
                    + ",recordState:" + recordInfo.duration
                    + ",recordName:" + recordInfo.sourcePath);

            String recordPlaceHolder = getRecordPlaceholder();
            if (recordInfo.sampleRate + recordPlaceHolder.length() <= contentView.getText().length()) {
                contentView.getEditableText().removeSpan(span);
                if (RecordUtils.recordExists(recordInfo.sourcePath)) {
                    // If another record span already covers the placeholder range, this one is
                    // left removed and only a log line is written; otherwise it is set back.
                    RecordSpan[] allSpans = contentView.getEditableText().getSpans(recordInfo.sampleRate, recordInfo.sampleRate + recordPlaceHolder
                            .length(), RecordSpan.class);

                    if (allSpans != null && allSpans.length <= 0) {
                        contentView.getEditableText().setSpan(span, recordInfo.sampleRate,
                                recordInfo.sampleRate + recordPlaceHolder.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        NoteLog.debug("RecordSpanHelper", "restoreAllRecordImageSpans,already exist the same NotesRecordSpan, no need set again---");
                    }
                } else {
                    getSpanHelper().addMissingRecordSpan(recordInfo);
                }
            }
        }
    }

    /**
     * Puts every record span, the current one included, into state 15 with play time 0, and
     * resizes its drawable before attaching it again. The width comes from
     * RecordUtils.getEditTextWidthFor, which takes the note info's getCurrentTime value as its
     * skin id; this is the same value written to endTime. The height is the editor's
     * getDefaultRequestCode converted from dp to pixels.
     */
    public void updateRecordSpans() {
        NoteLog.debug("RecordSpanHelper", "<updateRecordSpans>");
        if (contentView == null) {
            NoteLog.debug("RecordSpanHelper", "mContent is null, return");
            return;
        }

        RecordSpan[] recordSpans = contentView.getEditableText().getSpans(0, contentView
                .getText().length(), RecordSpan.class);
        for (RecordSpan span : recordSpans) {
            if (span != null) {
                RecordInfo recordInfo = span.getRecord();
                if (recordInfo != null) {
                    recordInfo.duration = 15;
                    recordInfo.width = 0;
                    recordInfo.endTime = editorStateHelper.getNoteInfo().getCurrentTime();
                    span.updateRecord(recordInfo);
                    span.refreshSeekbar(false);

                    String recordPlaceHolder = getRecordPlaceholder();
                    if (recordInfo.sampleRate + recordPlaceHolder.length() <= contentView.getText().length()) {
                        contentView.getEditableText().removeSpan(span);
                        if (RecordUtils.recordExists(recordInfo.sourcePath)) {
                            NoteLog.verboseIfEnabled("RecordSpanHelper", "<updateRecordSpans> name: " + recordInfo.sourcePath);
                            int width = RecordUtils.getEditTextWidthFor(context,
                                    editorStateHelper.getNoteInfo().getCurrentTime());
                            int height = StaticUtils.dipToPx(context, noteEditor.getDefaultRequestCode());
                            Drawable drawable = span.getDrawable();
                            drawable.setBounds(0, 0, width, height);
                            span.updateLayout();

                            contentView.getEditableText().setSpan(span, recordInfo.sampleRate, recordInfo.sampleRate + recordPlaceHolder.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            getSpanHelper().addMissingRecordSpan(recordInfo);
                        }
                    }
                }
            }
        }
    }

    /** Where the player stands in the recording, in milliseconds. */
    public int getCurrentPosition() {
        return recorder != null ? recorder.getCurrentPosition() : 0;
    }

    /**
     * Text typed while a recording runs is tied to the recording's time, so that it can play from
     * there.
     */
    public void insertRecordText(Editable text, int start, int end, String recordName, int recordTime) {
        // The range is given twice, to the constructor and with the timestamp. serializeInfo runs
        // before setSpan, and EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the link.
        RecordTimestampLinkSpan span = new RecordTimestampLinkSpan(false, start, end);
        span.addTimeStamp(start, end, recordName, recordTime);
        span.serializeInfo();
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Text went in before some recordings: their cards take their places anew from the text. */
    public void onTextInserted(Editable text, int start, int count) {
        // Each span starting at or after start gets sampleRate set to where the Editable has moved
        // it. For example, a span at 40 after 5 chars typed at 10 now starts at 45, so sampleRate
        // becomes 45. Spans before start keep their value, and count is not read.
        for (RecordSpan span : text.getSpans(0, text.length(), RecordSpan.class)) {
            RecordInfo recordInfo = span.getRecord();
            if (recordInfo != null && text.getSpanStart(span) >= start) {
                recordInfo.sampleRate = text.getSpanStart(span);
            }
        }
    }

    /** The card of the recording that plays was deleted from the text: the playing stops. */
    public void onSpanDeleted(RecordSpan span) {
        // Matches by identity, so a different span object with the same path does not stop
        // playback; once recordSpan is cleared, the refresh methods return early.
        if (span != null && span == recordSpan) {
            if (recorder != null) {
                recorder.stopPlayback();
            }
            recordSpan = null;
        }
    }

    /** 1 while the seek bar of a recording in the text is being moved, else 0. */
    public int getTouchType() {
        if (contentView != null) {
            // The first span whose info has hdEnabled set decides; spans without info are skipped,
            // and a null edit text gives 0.
            for (RecordSpan span : contentView.getEditableText().getSpans(0, contentView.length(), RecordSpan.class)) {
                if (span.getRecord() != null && span.getRecord().hdEnabled) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Every record span covers this 10-character string from its sampleRate, so all placement
     * checks add its length to sampleRate.
     */
    private String getRecordPlaceholder(){
        return "__RECORD__";
    }
}

/*
 * Saves each prepared note in the given map through the shared NoteSaveManager as an "add" and
 * returns a status code. Each note is marked with source type 10, its search key, content and
 * XHTML are filled in, and its sync flags are set before saving.
 */
package com.android.notes.easyshare.touchshare;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import bb.HandwrittenPageEventListener;
import bb.NoteOperator;
import bb.SpanTagRoster;

import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.NotesUtils;

import notecontent.NoteContentHelper;
import f9.NoteSaveManager;

import java.util.LinkedHashMap;

public class DBProcessor {
    private static final String TAG = "TouchShare-DBProcessor";
    protected final SpanTagRoster mSpanTagRoster = new HandwrittenPageEventListener();

    /**
     * Precondition: every key has a non-null title and every value is non-null, since both are
     * trimmed without checks. The result starts at 8 and becomes 0 only when a save callback
     * reports completion. It becomes 9 when the map's only entry is a new note with blank content.
     */
    public int process(LinkedHashMap<NoteInfo, SpannableStringBuilder> needSaveNotes) {
        // An array so the anonymous callback below can write the status; a plain local would have
        // to be effectively final.
        int[] ret = {8};
        int size = needSaveNotes.size();

        NoteSaveManager noteSaveManager = NoteSaveManager.getInstance();
        for (NoteInfo softShareNoteInfo : needSaveNotes.keySet()) {
            SpannableStringBuilder spannableStringBuilder = needSaveNotes.get(softShareNoteInfo);
            softShareNoteInfo.setSourceType(10);
            String title = softShareNoteInfo.getTitle();
            String content = spannableStringBuilder.toString();
            String titleTrim = title.trim();
            String contentTrim = content.trim();
            // A single new note with only whitespace is not saved at all, and the loop stops.
            if (size == 1 && softShareNoteInfo.isNewNote() && TextUtils.isEmpty(contentTrim)) {
                ret[0] = 9;
                break;
            } else {
                if (TextUtils.isEmpty(titleTrim)) {
                    softShareNoteInfo.setTitle("");
                }
                if (!TextUtils.isEmpty(titleTrim) || !TextUtils.isEmpty(contentTrim)) {
                    String searchKey = NotesUtils.buildSearchKey(content, title);
                    softShareNoteInfo.setSearchKey(searchKey);
                }
                // Content and XHTML are only set for non-blank text, so a blank chunk keeps
                // whatever content the NoteInfo already had.
                if (!TextUtils.isEmpty(contentTrim)) {
                    softShareNoteInfo.setContent(content);
                    SpannableStringBuilder toXhtmlContent = spannableStringBuilder;
                    NoteOperator obToXhtmlGenerator = new NoteOperator(mSpanTagRoster);
                    String saveContent = NoteContentHelper.generateXhtml(obToXhtmlGenerator, toXhtmlContent);
                    softShareNoteInfo.setXhtmlContent(saveContent);
                }
                softShareNoteInfo.setAlarmTime(0L);
                softShareNoteInfo.setUpdated(true);
                softShareNoteInfo.setNeedSync(true);
                softShareNoteInfo.setNeedUpload(true);

                // The manager is a shared singleton, so action, note and callback must all be set
                // before save for each note; each iteration overwrites the previous note's
                // settings.
                noteSaveManager.setAction("add");
                noteSaveManager.setNoteInfo(softShareNoteInfo);
                noteSaveManager.setCallback(new NoteSaveManager.SaveCallback() {
                    @Override
                    public void onNoteSaved() {
                        ret[0] = 0;
                    }

                    @Override
                    public void onNoteSaving() {

                    }
                });
                noteSaveManager.save(false);
            }
        }
        return ret[0];
    }
}

package com.android.notes.appwidget.formatwidget;

import android.text.SpannedString;
import android.text.Spanned;

import com.android.notes.noteseditor.NoteInfo;

import notecontent.NoteContentHelper;

/**
 * Turns a note's stored content into what a format widget slot draws: its plain text, without the
 * check marks, tags and attachment parts (the widget shows the first attachment in its own view).
 */
public class NoteSpanParser {
    private static final NoteSpanParser INSTANCE = new NoteSpanParser();

    public static NoteSpanParser getInstance() {
        return INSTANCE;
    }

    public String getRawContent(NoteInfo note) {
        return note == null || note.getContent() == null ? "" : note.getContent();
    }

    /** The slot and the attachment kinds it draws apart do not change the text. */
    public Spanned buildContent(String raw, int slot, int... attachKinds) {
        String text = NoteContentHelper.parseContent(raw).first;
        text = NoteInfo.PATTERN_AUDIO.matcher(text).replaceAll("");
        text = NoteInfo.PATTERN_VIDEO.matcher(text).replaceAll("");
        text = NoteInfo.PATTERN_DOC.matcher(text).replaceAll("");
        return new SpannedString(text.trim());
    }
}

package com.android.notes.widget.ai;

/**
 * What the AI panel keeps of an unfinished instruction for its note: the chosen command and the
 * typed text, so the panel shows them again when it reopens on the same note.
 */
public class BarAnchorHelper {
    private long noteId;
    private String commandName = "";
    private String content = "";

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * A NoteInfo subclass that adds no state; its constructor only delegates.
 */
package com.android.notes.appwidgets.appwidget.info;

import com.android.notes.appwidgets.noteseditor.NoteInfo;

public class NoteWidget extends NoteInfo {
    public NoteWidget() {
        super();
    }
}

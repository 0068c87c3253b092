package com.android.notes.utils;

/**
 * A change to notes that a list screen observes, such as notes moved to another folder: what
 * happened and the folder it concerns.
 */
public class NoteEvent {
    /** Notes were moved to another folder. */
    public static final int TYPE_MOVE = 1;

    private final int type;
    private final long folderId;

    public NoteEvent(int type, long folderId) {
        this.type = type;
        this.folderId = folderId;
    }

    public int getType() {
        return type;
    }

    public long getFolderId() {
        return folderId;
    }
}

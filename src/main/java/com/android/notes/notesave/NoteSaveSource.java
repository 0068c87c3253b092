package com.android.notes.notesave;

/**
 * Where a note saved by {@link NoteSaver} comes from.
 */
public final class NoteSaveSource {
    /** A note saved from outside the editor with no more particular source. */
    public static final int SOURCE_DEFAULT = 0;

    private NoteSaveSource() {
    }
}

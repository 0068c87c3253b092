package com.android.notes;

/**
 * Limits shared by the note senders.
 */
public final class NoteConstants {
    /**
     * Longest title sent for a note; longer content is cut to this length.
     */
    public static final int MAX_TITLE_LENGTH = 50;

    private NoteConstants() {
    }
}

package editcore;

import com.android.notes.noteseditor.NoteInfo;

/**
 * Whether the editor's note is stored already (it has a row id), as against one still being added.
 */
public final class NoteStateChecker {
    private NoteStateChecker() {
    }

    /** The note's row id is positive; the two other arguments are not read. */
    public static boolean isExistingNote(NoteInfo noteInfo, Object content, Object title) {
        return noteInfo != null && noteInfo.getId() > 0;
    }
}

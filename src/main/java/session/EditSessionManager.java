package session;

/**
 * The handwritten note open in the editor: the editor names it when it opens a note, and the
 * editing screen releases it when it closes.
 */
public class EditSessionManager {
    private static volatile String editingNoteGuid;

    public static void start(String noteGuid) {
        editingNoteGuid = noteGuid;
    }

    /** The guid of the note being edited, or null when no editor is open. */
    public static String getEditingNoteGuid() {
        return editingNoteGuid;
    }

    public static void release() {
        editingNoteGuid = null;
    }
}

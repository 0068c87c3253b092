package editing;

/**
 * The id of the note open in the editor, for the parts that act on "the current note".
 */
public final class CurrentNoteRecorder {
    private static final CurrentNoteRecorder INSTANCE = new CurrentNoteRecorder();
    private volatile String currentNoteId;

    private CurrentNoteRecorder() {
    }

    public static CurrentNoteRecorder getInstance() {
        return INSTANCE;
    }

    public void setCurrentNoteId(String noteId) {
        currentNoteId = noteId;
    }

    public String getCurrentNoteId() {
        return currentNoteId;
    }
}

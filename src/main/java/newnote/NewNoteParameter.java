package newnote;

/**
 * The note the editor pane shows: "add" for a new note (noteId 0 until it is saved), "view" for
 * a saved one, and the folder it goes in.
 */
public class NewNoteParameter {
    public String action;
    public long noteId;
    public long folderId;

    public NewNoteParameter(String action, long noteId, long folderId) {
        this.action = action;
        this.noteId = noteId;
        this.folderId = folderId;
    }
}

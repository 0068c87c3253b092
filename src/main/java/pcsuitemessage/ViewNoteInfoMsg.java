package pcsuitemessage;

/**
 * Sent to the PC (as JSON) when the phone shows a note, so that the PC opens it too. The title
 * goes out as "title", which the reports strip.
 */
public class ViewNoteInfoMsg {
    private String noteGuid;
    private int noteType;
    private long noteId;
    private String guid;
    private String formattedTime;
    private String title;
    private String messageId;
    private String folderId;

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setFormattedTime(String formattedTime) {
        this.formattedTime = formattedTime;
    }

    public void setNoteTitle(String title) {
        this.title = title;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}

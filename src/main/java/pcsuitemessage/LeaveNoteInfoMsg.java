package pcsuitemessage;

/** Sent to the PC (as JSON) when the phone leaves the note it showed. */
public class LeaveNoteInfoMsg {
    private String noteGuid;
    private String messageId;

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}

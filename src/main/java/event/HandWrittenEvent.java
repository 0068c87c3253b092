package event;

/**
 * A step of a handwritten notebook's download, over the event bus: type 0 asks for the notebook's
 * resources (and then tells that the download started), 3 asks for an update of resources stored
 * earlier, 1 tells that it failed and 2 that it finished.
 */
public class HandWrittenEvent {
    public int type;
    private String noteGuid;

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    @Override
    public String toString() {
        return "HandWrittenEvent{type=" + type + ", noteGuid=" + noteGuid + "}";
    }
}

package pcsuitemessage;

/**
 * The note open on the phone, as the PC session is told of it: the note, its row id (negative
 * before it is saved) and its folder.
 */
public class PcInfoBean {
    public NoteInfo noteInfo;
    public long noteId = -1;
    public long folderId;

    /** The open note's fields that the PC-suite messages carry. */
    public static class NoteInfo {
        public String guid;
        public long noteId;
        public int noteType;
        public String serverGuid;
        public String content;
        public long lastModified;
        public boolean inRecycleBin;

        public String getGuid() {
            return guid;
        }

        public String getServerGuid() {
            return serverGuid;
        }

        public String getContent() {
            return content;
        }

        public long getLastModified() {
            return lastModified;
        }

        public boolean isInRecycleBin() {
            return inRecycleBin;
        }
    }
}

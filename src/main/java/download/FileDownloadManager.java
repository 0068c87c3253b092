package download;

/**
 * The downloads of a note's attachments, owned by the editor that started them: a new editor
 * takes them over and the earlier one's are forgotten.
 */
public final class FileDownloadManager {
    private static final FileDownloadManager INSTANCE = new FileDownloadManager();
    private int ownerId;

    private FileDownloadManager() {
    }

    public static FileDownloadManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        ownerId = 0;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerId() {
        return ownerId;
    }
}

package l5;

/**
 * A document in the recycle bin as its list rows show it: id, title, content summary, deletion
 * time, the days left before it is removed for good and its file type (for the icon).
 */
public class BarAnchorHelper {
    private final long id;
    private final String title;
    private final String content;
    private final String time;
    private final int surplusDays;
    private final int fileType;

    public BarAnchorHelper(long id, String title, String content, String time, int surplusDays, int fileType) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.time = time;
        this.surplusDays = surplusDays;
        this.fileType = fileType;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getSurplusDays() {
        return surplusDays;
    }

    public int getFileType() {
        return fileType;
    }

    public int getType() {
        return fileType;
    }
}

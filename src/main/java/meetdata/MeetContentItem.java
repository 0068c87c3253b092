package meetdata;

/**
 * One item of a meeting transcript (an AI transfer file): type 1 the summary, 3 a transcribed
 * paragraph (title and content), 4 a pending or recording item (path and duration).
 */
public class MeetContentItem {
    private int type;
    private String title;
    private String text;
    private CharSequence content;
    private String path;
    private long duration;

    public MeetContentItem(int type, String title, String text, CharSequence content, String path, long duration) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.content = content;
        this.path = path;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public CharSequence getContent() {
        return content;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}

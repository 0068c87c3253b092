package listdialog;

/** One choice of a list dialog: its stored value, its title and an optional summary line. */
public class DialogItem {
    private String value;
    private String title;
    private String summary;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}

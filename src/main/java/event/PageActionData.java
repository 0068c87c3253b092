package event;

/**
 * Which page of which handwritten note an ActionEvent is about: the note guid, the page index and
 * the page guid.
 */
public class PageActionData {
    private final String guid;
    private final int index;
    private String pageGuid;

    public PageActionData(String guid, int index) {
        this.guid = guid;
        this.index = index;
    }

    public String getGuid() {
        return guid;
    }

    public int getIndex() {
        return index;
    }

    public String getPageGuid() {
        return pageGuid;
    }

    public void setPageGuid(String pageGuid) {
        this.pageGuid = pageGuid;
    }
}

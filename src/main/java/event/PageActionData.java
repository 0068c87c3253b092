package event;

import com.android.notes.handwritten.data.bean.HandwrittenPage;

import java.util.List;

/**
 * Which page of which handwritten note an ActionEvent is about: the note guid, the page index and
 * the page guid; for a move the index it came from, for an added page its file name, for a PDF
 * import whether it still runs, for a layer change the note's layers and the current one.
 */
public class PageActionData {
    private final String guid;
    private final int index;
    private String pageGuid;
    private int fromIndex;
    private String fileName;
    private boolean importingPdf;
    private List multilayerStates;
    private String currentLayerId;
    private List cacheNames;
    private HandwrittenPage page;

    public PageActionData(String guid, int index) {
        this.guid = guid;
        this.index = index;
    }

    /** A page of the note, asked for by the page panel. */
    public PageActionData(String guid, String pageGuid) {
        this(guid, -1);
        this.pageGuid = pageGuid;
    }

    /** A copied page, to be pasted after the page with pageGuid. */
    public PageActionData(String guid, String pageGuid, HandwrittenPage page) {
        this(guid, pageGuid);
        this.page = page;
    }

    /** A page moved in the note from fromIndex to index. */
    public PageActionData(String guid, String pageGuid, int fromIndex, int index) {
        this(guid, index);
        this.pageGuid = pageGuid;
        this.fromIndex = fromIndex;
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

    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isImportingPdf() {
        return importingPdf;
    }

    public void setImportingPdf(boolean importingPdf) {
        this.importingPdf = importingPdf;
    }

    public List getMultilayerStates() {
        return multilayerStates;
    }

    public void setMultilayerStates(List multilayerStates) {
        this.multilayerStates = multilayerStates;
    }

    public String getCurrentLayerId() {
        return currentLayerId;
    }

    public void setCurrentLayerId(String currentLayerId) {
        this.currentLayerId = currentLayerId;
    }

    /** The page guids of a batch deletion. */
    public List getCacheNames() {
        return cacheNames;
    }

    public void setCacheNames(List cacheNames) {
        this.cacheNames = cacheNames;
    }

    public HandwrittenPage getPage() {
        return page;
    }
}

package am;

/** What an opened PDF is: its page count and whether its pages may be written on. */
public class PdfInfo {
    private final int pageCount;
    private final boolean editable;

    public PdfInfo(int pageCount, boolean editable) {
        this.pageCount = pageCount;
        this.editable = editable;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public String toString() {
        return "PdfInfo{pageCount=" + pageCount + ", editable=" + editable + "}";
    }
}

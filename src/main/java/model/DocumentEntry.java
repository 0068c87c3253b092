package model;

/**
 * A row of the documents list: its data is a {@link DocumentItem}, a section title (String) or the
 * banner marker "DocumentBannerData".
 */
public class DocumentEntry extends SelectableItem {

    public DocumentEntry(Object data) {
        super(data);
    }
}

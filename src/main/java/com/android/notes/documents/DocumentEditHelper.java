package com.android.notes.documents;

/**
 * Edit (multi-select) mode of the documents tab.
 */
public final class DocumentEditHelper {

    /** The tab's host, told when a list enters or leaves edit mode. */
    public interface EditModeCallback {
        void enterEditMode();

        void exitEditMode();
    }

    private DocumentEditHelper() {
    }
}

package listui;

import docmodel.DocumentListCallback;

/**
 * How many documents of a list are selected in edit mode, shown by the documents tab (its title
 * counts the selection).
 */
public class SelectionBar {
    private final DocumentListCallback callback;
    private int selected;
    private int total;

    public SelectionBar(DocumentListCallback callback) {
        this.callback = callback;
    }

    public void setCount(int selected, int total) {
        this.selected = selected;
        this.total = total;
        refreshState();
    }

    /** Shows the counts again (after an action, or on return from another app). */
    public void refreshState() {
        callback.onSelectionChanged(selected, total);
    }

    public void show() {
        refreshState();
    }
}

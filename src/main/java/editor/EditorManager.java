package editor;

import android.widget.PopupWindow;

/**
 * The tablet editor's editing state: the editor's mode (101 while the page is edited, the mode in
 * which the title bar takes the blur material) and whether it may be edited, the item that is
 * open, whether a selection is being made in it, and the item's popup.
 */
public class EditorManager {
    public static final int MODE_EDIT = 101;

    /** The editor's mode and whether it may be edited. */
    public static class Editor {
        private int mode = MODE_EDIT;
        private boolean editEnabled = true;

        public int getMode() {
            return mode;
        }

        public void setEditEnabled(boolean editEnabled) {
            this.editEnabled = editEnabled;
        }
    }

    private final Editor editor = new Editor();
    private EditItem currentItem;
    private boolean selecting;
    private PopupWindow popup;

    public Editor getEditor() {
        return editor;
    }

    public EditItem getCurrentItem() {
        return currentItem;
    }

    public boolean isSelecting() {
        return selecting;
    }

    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }
}

package selection;

import android.widget.EditText;

/**
 * Keeps an editor's selection over a pass that sets the text's spans again (the paragraphs'
 * spans): start notes the selection, finish puts it back when the pass has moved it.
 */
public class SelectionModeStatus {

    private final EditText editText;
    private int selectionStart = -1;
    private int selectionEnd = -1;

    public SelectionModeStatus(EditText editText) {
        this.editText = editText;
    }

    public void start() {
        selectionStart = editText.getSelectionStart();
        selectionEnd = editText.getSelectionEnd();
    }

    public void finish() {
        int length = editText.length();
        if (selectionStart < 0 || selectionEnd < 0 || selectionStart > length || selectionEnd > length) {
            return;
        }
        if (editText.getSelectionStart() != selectionStart || editText.getSelectionEnd() != selectionEnd) {
            editText.setSelection(selectionStart, selectionEnd);
        }
    }
}

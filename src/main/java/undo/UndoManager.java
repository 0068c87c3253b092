package undo;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

/**
 * Keeps the text of an editor (with its spans and selection) as it was when made, so that a
 * preview shown on the text can be taken back with {@link #undo()}. Undo may run more than once;
 * each time the same saved text comes back.
 */
public class UndoManager {

    private final EditText editText;
    private final SpannableStringBuilder savedText;
    private final int selectionStart;
    private final int selectionEnd;

    public UndoManager(EditText editText) {
        this.editText = editText;
        this.savedText = new SpannableStringBuilder(editText.getText());
        this.selectionStart = editText.getSelectionStart();
        this.selectionEnd = editText.getSelectionEnd();
    }

    public void undo() {
        Editable text = editText.getText();
        if (text == null) {
            return;
        }
        text.replace(0, text.length(), new SpannableStringBuilder(savedText));
        int length = text.length();
        if (selectionStart >= 0 && selectionEnd >= 0) {
            editText.setSelection(Math.min(selectionStart, length), Math.min(selectionEnd, length));
        }
    }
}

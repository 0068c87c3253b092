package textstyle;

import android.text.Editable;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.android.notes.table.TableUtils;

/**
 * The styles the note's text takes from the note: its tables are drawn in the note's skin (after
 * the skin changes, and after a table is inserted), and the input method's composing marks are
 * dropped when the editor pauses.
 */
public final class TextStyleApplier {
    private TextStyleApplier() {
    }

    public static void reset(EditText editText) {
        if (editText != null && editText.getText() != null) {
            BaseInputConnection.removeComposingSpans(editText.getText());
        }
    }

    public static void applySkin(Editable text, int skin) {
        if (text != null) {
            TableUtils.setTableSkin(text, skin);
        }
    }

    public static void applyStyles(Editable text, int style) {
        applySkin(text, style);
    }
}

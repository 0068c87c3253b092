package notecheck;

import android.text.TextUtils;
import android.widget.EditText;

import com.android.notes.noteseditor.NoteInfo;

/**
 * Whether a note being added holds anything worth saving: a title or content that is not blank.
 */
public final class NoteContentChecker {
    private NoteContentChecker() {
    }

    public static boolean hasContent(NoteInfo noteInfo, EditText content, EditText title) {
        return !isBlank(content) || !isBlank(title);
    }

    private static boolean isBlank(EditText editText) {
        return editText == null || TextUtils.getTrimmedLength(editText.getText()) == 0;
    }
}

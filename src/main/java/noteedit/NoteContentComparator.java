package noteedit;

import android.text.TextUtils;
import android.widget.EditText;

import com.android.notes.noteseditor.NoteInfo;

/**
 * Whether the editors still show the note as stored: its title and its content unchanged.
 */
public final class NoteContentComparator {
    private NoteContentComparator() {
    }

    public static boolean isSameContent(NoteInfo noteInfo, EditText content, EditText title) {
        if (noteInfo == null) {
            return false;
        }
        return same(noteInfo.getContent(), content) && same(noteInfo.getTitle(), title);
    }

    private static boolean same(String stored, EditText editText) {
        String shown = editText == null || editText.getText() == null ? "" : editText.getText().toString();
        return TextUtils.equals(stored == null ? "" : stored, shown);
    }
}

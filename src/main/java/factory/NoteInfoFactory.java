package factory;

import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.ApplicationUtils;

/**
 * A blank note: what the migration and touch-share parsers fill in before saving.
 */
public class NoteInfoFactory {
    public static NoteInfo createNoteInfo() {
        return new NoteInfo(ApplicationUtils.getApplication());
    }
}

package handwritingstore;

import com.android.notes.handwritten.data.bean.HandwrittenNote;

import java.io.File;

/**
 * The note record of a handwritten note (its guid and page list), in its note folder.
 */
public class HandwrittenNoteStore extends JsonStore<HandwrittenNote> {

    public HandwrittenNoteStore(String noteGuid) {
        super(new File(FileConstants.getNotePath(noteGuid), "note.json"), HandwrittenNote.class);
    }
}

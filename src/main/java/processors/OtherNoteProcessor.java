package processors;

import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.FileUtils2;

/**
 * Any other type: the file is a recording or other attachment of a note; extra is its file name
 * in the notes' record folder.
 */
public class OtherNoteProcessor extends AttachmentNoteProcessor {
    @Override
    protected String targetDir() {
        return FileUtils2.getInstance(ApplicationUtils.getApplication()).getNotesRecordPath("/.vivoNotes/record");
    }
}

package processors;

import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.FileUtils2;

/**
 * Type 1: the file is a picture of a note; extra is its file name in the notes' picture folder.
 */
public class ImageNoteProcessor extends AttachmentNoteProcessor {
    @Override
    protected String targetDir() {
        return FileUtils2.getInstance(ApplicationUtils.getApplication()).getPicturePath(".vivoNotes");
    }
}

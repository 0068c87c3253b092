package handwritingstore;

import com.android.notes.NotesBaseApplication;

import java.io.File;

/**
 * Where a handwritten note keeps its files: one folder per note guid under the app's files. An
 * instance names one file of a note (see PreviewFile, LayerPreviewFile).
 */
public abstract class FileConstants {
    public static final String NOTES_DIR = "handwritten";

    public static String getNotePath(String noteGuid) {
        File root = new File(NotesBaseApplication.getInstance().getFilesDir(), NOTES_DIR);
        return new File(root, noteGuid).getAbsolutePath();
    }

    /** The folder of a note's resources (page drawings, thumbnails, pictures); it exists once the note is stored or downloaded. */
    public static String getResourcePath(String noteGuid) {
        return getNotePath(noteGuid);
    }

    public abstract File getFile();
}

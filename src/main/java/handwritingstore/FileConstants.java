package handwritingstore;

import com.android.notes.NotesBaseApplication;

import java.io.File;

/**
 * Where a handwritten note keeps its files: one folder per note guid under the app's files.
 */
public class FileConstants {
    private static final String HANDWRITTEN_DIR = "handwritten";

    public static String getNotePath(String noteGuid) {
        File root = new File(NotesBaseApplication.getInstance().getFilesDir(), HANDWRITTEN_DIR);
        return new File(root, noteGuid).getAbsolutePath();
    }
}

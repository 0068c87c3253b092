package files;

import android.os.ParcelFileDescriptor;

import com.android.notes.utils.ApplicationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Staging of note files received from the other space: a temp folder in the app's cache, where
 * each file is written before its processor stores it, and deleted afterwards.
 */
public class NoteFileStorage {
    private static final String TEMP_DIR = "xspace_transfer";

    public static String getTempDir() {
        File dir = new File(ApplicationUtils.getApplication().getCacheDir(), TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Reads the descriptor (a file or a pipe) to its end into path, and closes it. */
    public static void saveDescriptor(ParcelFileDescriptor descriptor, String path) throws IOException {
        File dest = new File(path);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

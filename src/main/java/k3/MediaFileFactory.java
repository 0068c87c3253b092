package k3;

import com.android.notes.utils.FileUtils;

/**
 * Facts about a media file of a note, read from its name.
 */
public class MediaFileFactory {

    /** The MIME type of the file, from its extension ("a.m4a" gives "audio/mp4a-latm"). */
    public static String getMimeType(String filePath) {
        return FileUtils.getMimeType(FileUtils.getFileNameExtension(filePath, false));
    }
}

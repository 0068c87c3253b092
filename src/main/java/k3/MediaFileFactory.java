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

    /** The length of the media file in milliseconds, as text; null when it cannot be read. */
    public static String getDuration(String filePath) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing left to free
            }
        }
    }
}

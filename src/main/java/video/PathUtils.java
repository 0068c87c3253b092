package video;

import com.android.notes.span.NotesVideoSpan;
import com.android.notes.video.NotesVideoSpanData;

import java.io.File;

/** Paths of video attachments. */
public class PathUtils {
    /**
     * The stored path of a video: the copy's path. The part marker names the stored file, so the
     * source's display name is not kept.
     */
    public static String createVideoPath(VideoPathBuilder builder, String displayName) {
        return builder.getPath();
    }

    /** The builder's path with the extension added ("v" and "mp4" give "v.mp4"); as it is without one. */
    public static String withExtension(VideoPathBuilder builder, String extension) {
        String path = builder.getPath();
        if (extension == null || extension.isEmpty() || path.endsWith("." + extension)) {
            return path;
        }
        return path + "." + extension;
    }

    /** A video span of the note for the video file at path, named by its file name. */
    public static NotesVideoSpan createVideoSpan(String path, boolean withPadding) {
        NotesVideoSpanData data = new NotesVideoSpanData();
        data.setName(new File(path).getName());
        data.setVideoType(com.android.notes.utils.FileUtils.getFileNameExtension(path, false));
        data.setSize(new File(path).length());
        return new NotesVideoSpan(data, withPadding, null);
    }
}

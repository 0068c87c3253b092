package video;

/** Paths of video attachments. */
public class PathUtils {
    /**
     * The stored path of a video: the copy's path. The part marker names the stored file, so the
     * source's display name is not kept.
     */
    public static String createVideoPath(VideoPathBuilder builder, String displayName) {
        return builder.getPath();
    }
}

package videoedit;

import android.graphics.Point;

import com.android.notes.span.ImageSpanLimits;
import com.android.notes.templet.TempletSizeHelper;
import com.android.notes.video.NotesVideoSpanData;

/**
 * Sizes of a video shown in the editor.
 */
public class PathUtils {

    /**
     * The size a video is shown at: as wide as the editor's container (less the span's padding on
     * both sides when padded, half of that when compact), with the video's aspect ratio. A video
     * whose width or height is not known yet is shown at 16:9.
     */
    public static Point computeVideoSize(NotesVideoSpanData data, boolean withPadding, boolean compact) {
        int width = TempletSizeHelper.getContainerWidth();
        if (withPadding) {
            width -= ImageSpanLimits.SPAN_PADDING * 2;
        }
        if (compact) {
            width /= 2;
        }
        width = Math.max(0, width);
        long videoWidth = data != null ? data.getVideoWidth() : 0;
        long videoHeight = data != null ? data.getVideoHeight() : 0;
        int height;
        if (videoWidth > 0 && videoHeight > 0) {
            height = (int) (width * videoHeight / videoWidth);
        } else {
            height = width * 9 / 16;
        }
        return new Point(width, height);
    }
}

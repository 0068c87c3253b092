package spancore;

import android.graphics.Rect;

import com.android.notes.templet.SpanItem;

/**
 * A span drawn as a picture from a file (a picture, a video's first frame): its file and
 * thumbnail, where it was drawn, its padding and compact size, and whether it is being processed.
 */
public interface ImageLikeSpan {
    String getImageFilePath();

    String getThumbnailPath();

    /** The rect the span was cached at (a copy). */
    Rect getCachedRect();

    void setCachedRect(Rect rect);

    /** A copy of the span's bounds. */
    Rect copyBounds();

    boolean hasPadding();

    boolean isResizable();

    boolean isCompact();

    void setCompact(boolean compact);

    void setStartSwitchPicMode(boolean startSwitchPicMode);

    boolean isProcessing();

    void setProcessing(boolean processing);

    /** The span's type (the kind of picture it is). */
    int getType();

    /** A copy of the span at the given index of its layout, sized width by height. */
    SpanItem copyWithSize(int index, int width, int height);
}

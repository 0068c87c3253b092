package s7;

import android.graphics.Bitmap;

/**
 * Receives the thumbnail rendered from a handwritten page, or the notice that none was made.
 */
public interface ThumbnailCallback {
    void onThumbnailReady(Bitmap bitmap);

    void onCancel();
}

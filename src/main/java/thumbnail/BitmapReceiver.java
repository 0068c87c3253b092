package thumbnail;

import android.graphics.Bitmap;

/**
 * Receives a thumbnail once it is drawn (null when it could not be drawn).
 */
public interface BitmapReceiver {
    void onBitmap(Bitmap bitmap);
}

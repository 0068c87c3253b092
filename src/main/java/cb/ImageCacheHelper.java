package cb;

import android.graphics.Bitmap;

/**
 * A span that renders itself into a bitmap of its own (the image shown while it is dragged).
 */
public interface ImageCacheHelper {
    Bitmap getShadowImageBitmap();
}

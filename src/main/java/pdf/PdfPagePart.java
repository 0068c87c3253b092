package pdf;

import android.graphics.Bitmap;

/**
 * A drawn piece of a PDF page: the bitmap and where its top-left lies on the page drawn at the
 * size it was asked for (0, 0 for a whole page).
 */
public class PdfPagePart {
    private final Bitmap bitmap;
    private final int offsetX;
    private final int offsetY;

    public PdfPagePart(Bitmap bitmap, int offsetX, int offsetY) {
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled();
    }
}

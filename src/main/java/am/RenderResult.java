package am;

import android.graphics.Bitmap;

/** A PDF page drawn for a note: its index in the PDF, the bitmap, and whether it is the document's first page. */
public class RenderResult {
    private final int position;
    private final Bitmap bitmap;
    private final boolean firstPage;

    public RenderResult(int position, Bitmap bitmap, boolean firstPage) {
        this.position = position;
        this.bitmap = bitmap;
        this.firstPage = firstPage;
    }

    public int getPosition() {
        return position;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isFirstPage() {
        return firstPage;
    }
}

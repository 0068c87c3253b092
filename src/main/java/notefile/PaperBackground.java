/*
 * Creates a bitmap filled with the paper's background colour. When the line spacing is positive,
 * it draws horizontal lines in the line colour at each multiple of the spacing and wraps the
 * result in a drawable. The page folder and id are only stored.
 */
package notefile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.utils.AppContextHolder;

/**
 * A template paper of a page drawn as a picture: its colour, ruled every line spacing (a spacing
 * of 0 leaves it plain).
 */
public class PaperBackground {
    private final String pageDirPath;
    private final String pageId;
    private final HandwrittenPage.PaperAttributes attributes;

    public PaperBackground(String pageDirPath, String pageId, HandwrittenPage.PaperAttributes attributes) {
        this.pageDirPath = pageDirPath;
        this.pageId = pageId;
        this.attributes = attributes;
    }

    /** The paper at width x height pixels. */
    public Drawable createDrawable(float width, float height) {
        // Rounds the sizes and keeps each at least 1 pixel, since Bitmap.createBitmap rejects a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width)), Math.max(1, Math.round(height)),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(attributes.getBackgroundColor());
        int spacing = attributes.getLineSpacing();
        if (spacing > 0) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(attributes.getLineColor());
            // For a height of 100 and a spacing of 30, lines fall at y = 30, 60 and 90. The top
            // edge gets no line, and none is drawn at or past the bottom.
            for (float y = spacing; y < bitmap.getHeight(); y += spacing) {
                canvas.drawLine(0, y, bitmap.getWidth(), y, paint);
            }
        }
        return new BitmapDrawable(AppContextHolder.getContext().getResources(), bitmap);
    }
}

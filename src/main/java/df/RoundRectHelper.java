package df;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Fills a rectangle with rounded corners. The corner radii given to draw are scaled by the corner
 * scale (1 unless set), so radii of 0 always give square corners.
 */
public class RoundRectHelper {

    private final RectF rect;
    private float cornerScale = 1.0f;

    public RoundRectHelper(RectF rect) {
        this.rect = rect;
    }

    public void setCornerScale(float cornerScale) {
        this.cornerScale = cornerScale;
    }

    public void draw(Canvas canvas, Paint paint, float radiusX, float radiusY) {
        float rx = radiusX * cornerScale;
        float ry = radiusY * cornerScale;
        if (rx <= 0 && ry <= 0) {
            canvas.drawRect(rect, paint);
        } else {
            canvas.drawRoundRect(rect, rx, ry, paint);
        }
    }
}

package cb;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A span drawn in place of content that cannot be shown (a missing or broken file).
 */
public interface PlaceholderSpan {

    /** Draws the placeholder at x on the line from top to bottom (y is the baseline). */
    void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint);
}

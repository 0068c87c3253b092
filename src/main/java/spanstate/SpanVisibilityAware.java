package spanstate;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A span that draws its card itself, at the place its line gives it.
 */
public interface SpanVisibilityAware {

    void drawRecordIcon(int index, Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int windowBottom, Paint paint);
}

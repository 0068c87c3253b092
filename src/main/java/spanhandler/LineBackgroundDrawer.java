package spanhandler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * A span that draws its own background line by line: left to right and top to bottom are the
 * line's box, index is the line, start to end the span's range and current the line's start.
 */
public interface LineBackgroundDrawer {
    void drawBackground(Canvas canvas, TextPaint textPaint, Paint paint, float left, float right, float top,
            float baseline, float bottom, int index, int start, int current, int end, boolean firstLine,
            boolean lastLine);
}

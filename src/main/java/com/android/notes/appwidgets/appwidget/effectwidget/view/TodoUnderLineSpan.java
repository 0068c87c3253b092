/*
 * Draws a filled band behind each line it spans and restores the paint color afterward, so later
 * text is not tinted. The band ends at the measured width of the line's text, shortened by half a
 * glyph when the line ends in a full-width '！'.
 */
package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;

public class TodoUnderLineSpan implements LineBackgroundSpan {
    private int mColor;
    private int mSpanHeight;

    TodoUnderLineSpan(int color, int height) {
        mColor = color;
        mSpanHeight = height;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lineNum) {
        final int originalColor = paint.getColor();
        paint.setColor(mColor);
        String content = text.toString();
        int leftWidth = (int) paint.measureText(content.substring(start, end));
        final int index = end - 1;
        int rightWidth;
        // Reads the last character of the line, so it expects end to be greater than start.
        if (content.charAt(index) == '！') {
            //全角符号‘！’会导致下划线右端超出，则在宽度上减去全角感叹号宽度的一半
            float single = paint.measureText("！");
            rightWidth = (int) (leftWidth - single / 2);
        } else {
            rightWidth = leftWidth;
        }
        // The band straddles the baseline with integer division. For example, height 10 gives
        // 10*2/5 = 4 above and 10*3/5 = 6 below.
        Rect rect = new Rect(left, baseline - mSpanHeight * 2 / 5, rightWidth, baseline + mSpanHeight * 3 / 5);
        canvas.drawRect(rect, paint);
        paint.setColor(originalColor);
    }
}

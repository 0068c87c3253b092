/*
 * Paints a filled bar behind each text line, set against the baseline from 2/5 of spanHeight above
 * to 3/5 below; with spanHeight 10, it spans baseline-4 to baseline+6. The paint's original color
 * is restored after each line.
 */
package com.android.notes.appwidget.effectwidget.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;

public class TodoUnderLineSpan implements LineBackgroundSpan {
    private int mColor;
    private int mSpanHeight;

    TodoUnderLineSpan(int color, int spanHeight) {
        this.mColor = color;
        this.mSpanHeight = spanHeight;
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
        int oldColor = p.getColor();
        p.setColor(mColor);
        // The right edge is the measured width of the line's text, used as an absolute x rather
        // than being added to left.
        int lastLen = (int) p.measureText(text.toString().substring(start, end));
        //下划线的起止位置
        int startSpace = left;
        int endSpace = lastLen;
        // A line ending in a full-width exclamation mark has the bar cut short by half that
        // character's width; end - 1 requires a non-empty line range.
        if (text.toString().charAt(end - 1) == '！') {//末尾为感叹号时缩短下划线长度
            float width = p.measureText("！");
            endSpace = (int) (endSpace - (width / 2));
        }
        //以baseline为基准绘制下划线
        Rect lineRect = new Rect(startSpace, baseline - 2 * mSpanHeight / 5, endSpace, baseline + 3 * mSpanHeight / 5);
        c.drawRect(lineRect, p);
        p.setColor(oldColor);
    }

}

/*
 * Leading-margin span for numbered lists. On the first line of each paragraph inside the span, it
 * works out the paragraph's position by counting the newlines between the span's start and that
 * line. It then draws that number, with a period, in the margin.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

import com.android.notes.utils.StaticUtils;

public class NotesNumberedLeadingSpan implements LeadingMarginSpan, SpanCountProvider {
    private Context context;
    private int margin;

    private final boolean flag = false;
    private final int zero = 0;

    public NotesNumberedLeadingSpan(Context context, int margin) {
        this.context = context;
        this.margin = margin;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return margin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        String noteContent = "";
        // text must be Spanned. If this span is not attached, getSpanStart returns -1, the
        // counting loop never runs and the number stays 1.
        int position = ((Spanned) text).getSpanStart(this);
        int letterOrderNum = 1;
        if ((start - 1 >= 0) && ('\n' != text.charAt(start - 1)))
            return;

        // count the line breaks between the span start and this line
        while (position != -1) {
            noteContent = text.toString();
            // Example: a span at 0 in "a\nb\nc" with a line starting at 4. The newlines at 1 and 3
            // each begin a line at or before 4, raising the count to 3; the next search returns -1
            // and ends the loop.
            position = noteContent.indexOf("\n", position + 1);
            if (-1 != position) {
                if (position + 1 > start) {
                    break;
                } else {
                    letterOrderNum = letterOrderNum + 1;
                }
            }
        }

        if (letterOrderNum > 0) {
            Paint.Style style = p.getStyle();
            p.setStyle(Paint.Style.FILL);
            c.save();
            Paint.FontMetricsInt fm = p.getFontMetricsInt();
            // The centre of the text, raised by 12 dp scaled by fontScaleBig, because the
            // StaticLayout below is drawn downward from the translated origin.
            float yPosition = (baseline + fm.descent + baseline + fm.ascent) / 2f
                    - StaticUtils.dipToPx(context, 12) * StaticUtils.fontScaleBig;

            if (dir < zero) {
                c.translate(x - StaticUtils.dipToPx(context, 31), yPosition);
            } else {
                // Numbers above 99 move 7 px further left so the extra digit fits in the margin.
                if (letterOrderNum > 99) {
                    c.translate(x + dir * 3 - 7, yPosition);
                } else {
                    c.translate(x + dir * 3, yPosition);
                }
            }

            // A fresh TextPaint copies colour, style and size from p, so the label matches the
            // text without changing p.
            TextPaint txtPaint = new TextPaint();
            txtPaint.setColor(p.getColor());
            txtPaint.setStyle(p.getStyle());
            txtPaint.setTextSize(p.getTextSize());
            txtPaint.setAntiAlias(true);
            StaticLayout ss = null;
            int note_margin = 240;
            if (dir < zero) {
                ss = new StaticLayout("." + String.valueOf(letterOrderNum),
                        txtPaint, note_margin, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0, true);
            } else {
                ss = new StaticLayout(String.valueOf(letterOrderNum) + ".",
                        txtPaint, note_margin, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0, true);
            }
            ss.draw(c);
            c.restore();
            p.setStyle(style);
        }
    }

    @Override
    public int count() {
        return 8;
    }
}

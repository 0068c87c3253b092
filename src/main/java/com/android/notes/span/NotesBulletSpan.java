/*
 * Leading-margin span that reserves the fixed margin given at construction and draws a small
 * filled circle bullet on the first line of each paragraph; count() returns 7.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import com.android.notes.utils.StaticUtils;

public class NotesBulletSpan extends BulletSpan implements LeadingMarginSpan, SpanCountProvider {
    private Context context;
    private int margin;
    /**
     * Shared by every instance and built on the first draw: a circle of radius 6 px around the
     * origin.
     */
    private static Path bulletPath = null;
    private final boolean flag = false;
    private final int zero = 0;

    public NotesBulletSpan(Context context, int margin) {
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

        // A character before start that is not a newline means this is a wrapped continuation
        // line, which gets no bullet.
        if ((start - 1 >= 0) && ('\n' != text.charAt(start - 1)))
            return;

        Paint.Style style = p.getStyle();
        p.setStyle(Paint.Style.FILL);
        if (bulletPath == null) {
            bulletPath = new Path();
            bulletPath.addCircle(0.0f, 0.0f, 6f, Path.Direction.CW);
        }

        c.save();
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        // Midpoint between the ascent and descent lines. Example: baseline 100, ascent -30 and
        // descent 8 give 89.
        float yPosition = (baseline + fm.descent + baseline + fm.ascent) / 2f;

        c.translate(x + dir * ((StaticUtils.dipToPx(context, 4) * StaticUtils.fontScaleBig) + 5),
                yPosition);

        c.drawPath(bulletPath, p);
        c.restore();
        // Restores the caller's paint style, since p is also used to draw the text.
        p.setStyle(style);
    }

    @Override
    public int count() {
        return 7;
    }
}

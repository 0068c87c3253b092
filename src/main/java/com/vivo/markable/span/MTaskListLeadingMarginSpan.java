/*
 * Draws a task-list checkbox drawable in the leading margin of a paragraph. The margin width is
 * the theme's block margin, and the drawable is sized and centred inside it. getLeadingMargin and
 * drawLeadingMargin both return early when there is no drawable, so no space is reserved for a box
 * that cannot be drawn. The checked state comes from the inherited isDone flag and is applied just
 * before drawing. Only the first line of the paragraph where this span itself starts gets a box.
 */
package com.vivo.markable.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.core.MarkwonTheme;

import io.noties.markwon.utils.LeadingMarginUtils;

public class MTaskListLeadingMarginSpan extends MTaskListSpan implements LeadingMarginSpan, MarkableSpan {

    /**
     * These state arrays are handed to a stateful drawable; the empty array clears any checked
     * state left from an earlier draw.
     */
    private static final int[] STATE_CHECKED = new int[] { android.R.attr.state_checked };
    private static final int[] STATE_NONE = new int[0];

    private final MarkwonTheme theme;
    private final Drawable drawable;

    public MTaskListLeadingMarginSpan(MarkwonTheme theme, Drawable drawable, boolean isDone) {
        super(isDone);
        this.theme = theme;
        this.drawable = drawable;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        if (drawable == null) {
            return 0;
        }
        return theme.getBlockMargin();
    }

    @Override
    public void drawLeadingMargin(
            @NonNull Canvas c, @NonNull Paint p, int x, int dir, int top, int baseline, int bottom,
            @NonNull CharSequence text, int start, int end, boolean first, @Nullable Layout layout) {

        if (drawable == null) {
            return;
        }

        // Wrapped continuation lines of the paragraph keep the indent but get no box.
        if (!first) {
            return;
        }

        // selfStart is true only when this line begins where this span begins, so an enclosing
        // paragraph's first line does not draw this box again.
        if (LeadingMarginUtils.selfStart(start, text, this)) {

            // Line height comes from the font metrics, rounded: ascent -20 and descent 6 give
            // 26.5, stored as 26.
            final int lineHeight = (int) (p.descent() - p.ascent() + .5F);
            final float textTop = baseline + p.ascent();

            // The canvas is saved because it is translated below; restoring to this count in
            // finally undoes the translate even if draw throws.
            final int save = c.save();

            try {
                final int pl = theme.getBlockMargin();

                // The box takes 75% of the margin width and 75% of the line height: a 40px margin
                // gives 30.5, stored as 30, and a 26px line gives 20.
                final int drawableSize = (int) (pl * .75f + .5f);
                final int drawableVertSize = (int) (lineHeight * .75f + .5F);

                drawable.setBounds(0, 0, drawableSize, drawableVertSize);

                // check state
                if (drawable.isStateful()) {
                    final int[] state;
                    if (isDone) {
                        state = STATE_CHECKED;
                    } else {
                        state = STATE_NONE;
                    }
                    drawable.setState(state);
                }

                // The box is centred in the margin: for left-to-right text dx = x + (40 - 30) / 2
                // = x + 5; for right-to-left text x is the margin's right edge, so the box ends
                // 5px before it at x - 5 - 30.
                int dx = dir > 0 ? x + (pl - drawableSize) / 2 : x - (pl - drawableSize) / 2 - drawableSize;
                // Vertical centring is measured from the rounded text top: (26 - 20) / 2 = 3px
                // below it.
                int dy = (int) (textTop + .5f) + (lineHeight - drawableVertSize) / 2;
                c.translate(dx, dy);

                drawable.draw(c);

            } finally {
                c.restoreToCount(save);
            }

        }
    }
}

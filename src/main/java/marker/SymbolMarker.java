/*
 * Draws the marker as a filled circle rather than as text, while the text form uses the bullet
 * character. Its margin uses the same 24dp step per indent level as SequenceMarker.
 */
package marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;

import com.android.notes.richedit.NotesAlignment;
import com.android.notes.utils.DensityUtils;

import liststyle.ListMarker;

/** A bullet in front of each item, the same for every index, one step of room per indent level. */
public class SymbolMarker implements ListMarker {

    private static final String BULLET = "\u2022";

    @Override
    public void drawMarker(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text,
                           int start, int end, Layout layout, int level, NotesAlignment alignment, int indentLevel,
                           int index) {
        int margin = getLeadingMargin(level, indentLevel);
        // The radius is a sixth of the text size, so 36px text gives a 6px radius with the centre
        // 24px inside the margin edge.
        float radius = p.getTextSize() / 6f;
        // The position is mirrored for right-to-left text, with the centre measured back from x.
        float cx = dir > 0 ? x + margin - radius * 4 : x - margin + radius * 4;
        // The caller's paint style is saved here and restored after drawing, so the fill set for
        // the circle does not carry over to its later drawing.
        Paint.Style style = p.getStyle();
        p.setStyle(Paint.Style.FILL);
        // The circle is centred vertically between the line's top and bottom rather than on the
        // baseline.
        c.drawCircle(cx, (top + bottom) / 2f, radius, p);
        p.setStyle(style);
    }

    @Override
    public int getLeadingMargin(int level, int indentLevel) {
        return DensityUtils.dpToPx(SequenceMarker.INDENT_DP * (Math.max(indentLevel, 0) + 1));
    }

    @Override
    public String getRepresentation(int index, Spannable span) {
        return BULLET + " ";
    }

    @Override
    public String getLabel(int index) {
        return BULLET;
    }
}

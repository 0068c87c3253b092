package marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;

import com.android.notes.richedit.NotesAlignment;
import com.android.notes.utils.DensityUtils;

import liststyle.ListMarker;

/**
 * Numbers the items in a base of radix digits that start at firstDigit: the item at index is
 * numbered index + start. A carry of 0 is plain positional numbering (decimal 1, 2, ... 10); a
 * carry of -1 counts without a zero digit (a ... z, aa, ab ...). The label and a dot ("1.", "a.")
 * are drawn in the room before the paragraph, one step of room per indent level.
 */
public class SequenceMarker implements ListMarker {

    static final float INDENT_DP = 24f;

    private final int radix;
    private final char firstDigit;
    private final int start;
    private final int carry;

    public SequenceMarker(int radix, char firstDigit, int start, int carry) {
        this.radix = radix;
        this.firstDigit = firstDigit;
        this.start = start;
        this.carry = carry;
    }

    @Override
    public String getLabel(int index) {
        int value = Math.max(index, 0) + start;
        StringBuilder label = new StringBuilder();
        do {
            label.insert(0, (char) (firstDigit + value % radix));
            value = value / radix + carry;
        } while (value > carry);
        return label.toString();
    }

    @Override
    public void drawMarker(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text,
                           int start, int end, Layout layout, int level, NotesAlignment alignment, int indentLevel,
                           int index) {
        String label = getLabel(index) + ".";
        float width = p.measureText(label);
        int margin = getLeadingMargin(level, indentLevel);
        int gap = DensityUtils.dpToPx(4f);
        c.drawText(label, dir > 0 ? x + margin - width - gap : x - margin + gap, baseline, p);
    }

    @Override
    public int getLeadingMargin(int level, int indentLevel) {
        return DensityUtils.dpToPx(INDENT_DP * (Math.max(indentLevel, 0) + 1));
    }

    @Override
    public String getRepresentation(int index, Spannable span) {
        return getLabel(index) + ". ";
    }
}

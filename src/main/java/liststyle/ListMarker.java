package liststyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;

import com.android.notes.richedit.NotesAlignment;

/**
 * Draws the marker in front of a list paragraph (bullet, number, letter, roman numeral) and gives
 * its text form and the room it takes.
 */
public interface ListMarker {

    void drawMarker(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text,
                    int start, int end, Layout layout, int level, NotesAlignment alignment, int indentLevel, int index);

    int getLeadingMargin(int level, int indentLevel);

    /** The marker of the item at index (0 for the first item) as text, as the note exports it. */
    String getRepresentation(int index, Spannable span);

    /** The label of the item at index (0 for the first item), without separator. */
    String getLabel(int index);
}

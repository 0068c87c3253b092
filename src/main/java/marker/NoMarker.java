/*
 * A ListMarker for paragraphs that are not list items. It draws nothing, takes no margin, and has
 * empty text forms.
 */
package marker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;

import com.android.notes.richedit.NotesAlignment;

import liststyle.ListMarker;

/** Paragraphs that are no list: nothing drawn, no room taken. */
public class NoMarker implements ListMarker {

    @Override
    public void drawMarker(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text,
                           int start, int end, Layout layout, int level, NotesAlignment alignment, int indentLevel,
                           int index) {
    }

    @Override
    public int getLeadingMargin(int level, int indentLevel) {
        // Zero for every level and indent level.
        return 0;
    }

    @Override
    public String getRepresentation(int index, Spannable span) {
        // Empty for every index, so no prefix is put before the paragraph text.
        return "";
    }

    @Override
    public String getLabel(int index) {
        return "";
    }
}

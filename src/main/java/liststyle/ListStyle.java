package liststyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;

import com.android.notes.richedit.NotesAlignment;

/**
 * A list paragraph style: its marker, its type in the saved style positions, in the UI and in
 * the web (CSS list-style-type) form.
 */
public interface ListStyle {

    void drawMarker(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text,
                    int start, int end, Layout layout, int level, NotesAlignment alignment, int indentLevel, int index);

    int getLeadingMargin(int level, int indentLevel);

    ListMarker getMarker();

    String getRepresentation(int index, Spannable span);

    int getStyleType();

    /** The span style this list style is applied as (BulletStyle, OrderedStyle), or null. */
    Class getSupportedStyle();

    boolean isOrdered();

    int toUI();

    String toWeb();
}

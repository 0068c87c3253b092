package textstyle;

import android.text.Layout;

/**
 * A styled paragraph span of the note text; Enter inside it splits the paragraph and keeps the
 * alignment on both halves.
 */
public interface NotesStyleableSpan {

    Layout.Alignment getTextAlignment();
}

package bb;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Writes a note's text as xhtml: a paragraph per line with the spans the roster tags as markup.
 */
public class NoteOperator {
    private final SpanTagRoster mRoster;

    public NoteOperator(SpanTagRoster roster) {
        mRoster = roster;
    }

    /** perLine: each line is its own paragraph; else consecutive lines share one. */
    public String toXhtml(CharSequence text, boolean perLine) {
        SpannableStringBuilder copy = new SpannableStringBuilder(text == null ? "" : text);
        for (Object span : copy.getSpans(0, copy.length(), Object.class)) {
            if (mRoster == null || !mRoster.isTagged(span)) {
                copy.removeSpan(span);
            }
        }
        return Html.toHtml((Spanned) copy, perLine ? Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL
                : Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }
}

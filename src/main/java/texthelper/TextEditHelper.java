package texthelper;

import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.widget.TextView;

import textspan.SpannableUtils;

/**
 * Key handling shared by the transcript's text views: a delete just after zero-width marks
 * removes them together with the visible character before them, so the caret never stops
 * between a mark and its character; a styled paragraph split in two keeps its alignment in both
 * halves.
 */
public class TextEditHelper {
    private final TextView view;

    public TextEditHelper(TextView view) {
        this.view = view;
    }

    /** Returns true when the delete was done here. */
    public boolean handleDeleteKey(TextView textView, Editable editable, int selectionStart, int selectionEnd) {
        if (editable == null || selectionStart != selectionEnd || selectionStart <= 0
                || editable.charAt(selectionStart - 1) == '\n'
                || !SpannableUtils.isSkippableChar(editable.charAt(selectionStart - 1))) {
            return false;
        }
        int start = selectionStart - 1;
        while (start > 0 && editable.charAt(start - 1) != '\n'
                && SpannableUtils.isSkippableChar(editable.charAt(start - 1))) {
            start--;
        }
        if (start > 0) {
            start--;
        }
        editable.delete(start, selectionStart);
        return true;
    }

    /**
     * Gives the paragraphs from start to end the alignment: their old alignment is dropped unless
     * keepExisting, and the view redraws when notifyChange. Returns true when it was applied.
     */
    public boolean applyAlignment(Layout.Alignment alignment, int start, int end, boolean keepExisting,
                                  boolean notifyChange) {
        CharSequence text = view.getText();
        if (alignment == null || !(text instanceof Spannable) || start < 0 || end > text.length() || start >= end) {
            return false;
        }
        Spannable spannable = (Spannable) text;
        if (!keepExisting) {
            SpannableUtils.removeSpansOfClass(spannable, start, end, AlignmentSpan.class);
        }
        spannable.setSpan(new AlignmentSpan.Standard(alignment), start, end, Spanned.SPAN_PARAGRAPH);
        if (notifyChange) {
            view.requestLayout();
            view.invalidate();
        }
        return true;
    }
}

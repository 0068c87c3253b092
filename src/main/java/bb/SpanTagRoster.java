package bb;

/**
 * Tells the xhtml writer which spans of a note's text become markup. Spans it does not name are
 * left out, so their text is written as it stands (an attachment's part marker stays in the text).
 */
public interface SpanTagRoster {
    boolean isTagged(Object span);
}

package spanapi;

/**
 * Marks a span that the note's XHTML keeps as an element of its own (a recording, an audio clip or
 * a span the editor does not know), so the export writes it back unchanged.
 */
public interface XhtmlSpan {
}

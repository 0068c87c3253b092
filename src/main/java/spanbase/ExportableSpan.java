package spanbase;

/**
 * A span that is written out with the note's tagged text and can be copied onto another range.
 */
public interface ExportableSpan {

    /** A new span of the same kind and state, to set on another range. */
    Object duplicate();
}

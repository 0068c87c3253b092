package spanhandler;

/**
 * A span that can be copied onto another range of text.
 */
public interface DuplicableSpan {

    /** A new span of the same kind and state. */
    Object duplicate();
}

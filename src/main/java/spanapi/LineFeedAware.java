package spanapi;

/**
 * A block span that stands on a line of its own: whether a line feed must come before it and
 * after it in the note's text.
 */
public interface LineFeedAware {

    boolean startWithLineFeed();

    boolean endWithLineFeed();
}

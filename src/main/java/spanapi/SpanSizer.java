package spanapi;

/**
 * A card span that measures its own size.
 */
public interface SpanSizer {
}

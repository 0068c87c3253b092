package spanapi;

/**
 * A card span that draws its own content.
 */
public interface SpanPresenter {
}

package drawable;

/**
 * A span that stands in for content it cannot show (an unknown symbol, divider or tag) and draws
 * a placeholder drawable in its place.
 */
public interface DrawableSpanSource {
}

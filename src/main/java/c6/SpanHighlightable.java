package c6;

/**
 * Marks spans that highlight a searched keyword in the text they draw.
 */
public interface SpanHighlightable {
}

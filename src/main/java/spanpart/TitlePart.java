package spanpart;

/**
 * The title part of a card span.
 */
public class TitlePart implements SpanPart {
}

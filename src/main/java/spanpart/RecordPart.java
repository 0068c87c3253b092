package spanpart;

/**
 * The recordings part of a card span.
 */
public class RecordPart implements SpanPart {
}

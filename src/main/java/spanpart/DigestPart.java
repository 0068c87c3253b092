package spanpart;

/**
 * The digest part of a card span.
 */
public class DigestPart implements SpanPart {
}

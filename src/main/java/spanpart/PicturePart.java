package spanpart;

/**
 * The pictures part of a card span.
 */
public class PicturePart implements SpanPart {
}

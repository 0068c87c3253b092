package spanpart;

/**
 * One part of a card span's content (its title, digest, recordings or pictures).
 */
public interface SpanPart {
}

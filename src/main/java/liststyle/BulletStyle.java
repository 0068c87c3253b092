package liststyle;

/** Span style of unordered (bullet) list paragraphs. */
public interface BulletStyle {
}

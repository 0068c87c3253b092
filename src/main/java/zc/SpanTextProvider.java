package zc;

/**
 * A span that has text of its own: for a given mode, to show, around it, and in its place.
 */
public interface SpanTextProvider {
    String getText(String mode);

    String getDisplayText();

    /** The text that separates the span from what follows it. */
    String getSeparator();

    /** The text that stands in the span's place. */
    String getPlaceholder();
}

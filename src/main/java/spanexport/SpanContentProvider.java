package spanexport;

/**
 * A card span whose content goes into an export of the note as text.
 */
public interface SpanContentProvider {
}

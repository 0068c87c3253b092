package spanexport;

/**
 * A card span told when the note around it is edited.
 */
public interface SpanEditListener {
}

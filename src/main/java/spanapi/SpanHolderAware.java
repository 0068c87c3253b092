package spanapi;

/**
 * A span that is saved as a placeholder text (its holder) in the note's content.
 */
public interface SpanHolderAware {

    String getHolder();
}

package spanapi;

/**
 * A card span that answers the editor's calls on it (long press, refresh).
 */
public interface SpanCallback {
}

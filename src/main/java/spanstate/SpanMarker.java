package spanstate;

/**
 * Marks a span that keeps a state of its own in the editor (pressed, playing, converting ...).
 */
public interface SpanMarker {
}

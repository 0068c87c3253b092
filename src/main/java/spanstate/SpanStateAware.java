package spanstate;

/**
 * A span with a state of its own (for a recording: its player state).
 */
public interface SpanStateAware {

    void setState(int state);

    int getState();
}

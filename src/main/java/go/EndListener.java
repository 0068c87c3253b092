package go;

/**
 * Hears a side view's move end: finished is false when it was cancelled.
 */
public interface EndListener {
    void onEnd(boolean finished);
}

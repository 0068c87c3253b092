package spring;

/**
 * Follows a {@link SpringHelper} animation: each frame, and its end.
 */
public interface SpringListener {
    void update();

    void stop();
}

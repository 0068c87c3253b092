package cache;

/**
 * A style button that caches its drawn layout and can drop it, so that the next draw builds it
 * again.
 */
public interface Releasable {

    void clearLayoutCache();
}

package release;

/**
 * A style button that keeps a prepared text layout and can drop it, so that the next draw builds
 * it again (after a font or size change).
 */
public interface Releasable {

    void clearLayout();
}

package cb;

/**
 * Marks spans whose measured metrics are saved and restored around a relayout.
 */
public interface Restorable {
}

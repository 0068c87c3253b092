package cb;

/**
 * Marks spans whose color is chosen from a color panel.
 */
public interface Colorable {
}

package cb;

/**
 * Marks spans that take a whole line of their own.
 */
public interface BlockSpan {
}

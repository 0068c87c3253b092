package cb;

/**
 * A span that measures itself (again when forced) and reports its width.
 */
public interface Measurable {

    void measure(boolean force);

    int getWidth();
}

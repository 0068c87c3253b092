package zc;

/**
 * A span whose drawing is dimmed (grayed) while disabled and whose drag shadow has a color.
 */
public interface SpanRenderer {
    /** Whether the span is drawn with the gray filter while disabled. */
    boolean needDrawGray();

    /** The color of the span's drag shadow. */
    int shaderColor();
}

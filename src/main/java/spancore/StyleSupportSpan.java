package spancore;

/**
 * A span the editor's styles treat as a block of its own: the span class styles look it up as,
 * whether its text can be edited, and whether it is highlighted.
 */
public interface StyleSupportSpan {
    Class getSupportedStyle();

    boolean isEditable();

    boolean isBlockSpan();

    boolean isHighlighted();

    void setHighlighted(boolean highlighted);
}

package grid;

/**
 * The laid-out grid a GridOp was applied to: the container's width and columns as measured, and
 * the margin and gutter (dp) of its breakpoint.
 */
public class GridLayout {

    private final int width;
    private final int columns;
    private final int margin;
    private final int gutter;
    private final int layout;

    public GridLayout(int width, int columns) {
        this(width, columns, 0, 0);
    }

    public GridLayout(int width, int columns, int margin, int gutter) {
        this(width, columns, margin, gutter, 0);
    }

    public GridLayout(int width, int columns, int margin, int gutter, int layout) {
        this.layout = layout;
        this.width = width;
        this.columns = columns;
        this.margin = margin;
        this.gutter = gutter;
    }

    /** The breakpoint level of the width (1, 2, 4, 8 or 16), 0 when unknown. */
    public int getLayout() {
        return layout;
    }

    public int getWidth() {
        return width;
    }

    public int getColumnCount() {
        return columns;
    }

    public int getMargin() {
        return margin;
    }

    public int getGutter() {
        return gutter;
    }

    @Override
    public String toString() {
        return "GridLayout{width=" + width + ", columns=" + columns + ", margin=" + margin + ", gutter=" + gutter + "}";
    }
}

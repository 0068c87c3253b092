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

    public GridLayout(int width, int columns) {
        this(width, columns, 0, 0);
    }

    public GridLayout(int width, int columns, int margin, int gutter) {
        this.width = width;
        this.columns = columns;
        this.margin = margin;
        this.gutter = gutter;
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

package grid;

/**
 * The laid-out grid a GridOp was applied to: the container's width and columns as measured.
 */
public class GridLayout {

    private final int width;
    private final int columns;

    public GridLayout(int width, int columns) {
        this.width = width;
        this.columns = columns;
    }

    @Override
    public String toString() {
        return "GridLayout{width=" + width + ", columns=" + columns + "}";
    }
}

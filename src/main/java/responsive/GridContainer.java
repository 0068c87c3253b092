package responsive;

/**
 * A parent laid out on the responsive grid; a child indents itself to the grid's margins when
 * the container says so.
 */
public interface GridContainer {
    boolean isGridIndent();
}

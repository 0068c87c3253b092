package refreshapi;

/**
 * Stand-in for the refresh kit's footer type (its short package kept).
 */
public interface RefreshFooter {
}

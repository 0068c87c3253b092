package refreshapi;

/**
 * Stand-in for the refresh kit's layout (the view that holds the header, the content and the footer) type (its short package kept).
 */
public interface RefreshLayout {
}

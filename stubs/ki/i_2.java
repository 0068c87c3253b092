package ki;

/**
 * Stand-in for the refresh kit's layout (the view that holds the header, the content and the footer) type (minified name kept).
 */
public interface i_2 {
}

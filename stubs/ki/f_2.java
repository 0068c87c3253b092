package ki;

/**
 * Stand-in for the refresh kit's footer type (minified name kept).
 */
public interface f_2 {
}

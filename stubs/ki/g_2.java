package ki;

/**
 * Stand-in for the refresh kit's header type (minified name kept).
 */
public interface g_2 {
}

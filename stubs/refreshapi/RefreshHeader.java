package refreshapi;

/**
 * Stand-in for the refresh kit's header type (its short package kept).
 */
public interface RefreshHeader {
}

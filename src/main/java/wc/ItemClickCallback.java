package wc;

/**
 * The page a recycle-bin list adapter belongs to, given to the adapter with its rows.
 */
public interface ItemClickCallback {
}

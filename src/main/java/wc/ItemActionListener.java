package wc;

/**
 * What a recycle-bin list adapter hands its row actions to (the adapter's itemListener); the
 * page's own handler type extends it with the actions it offers.
 */
public interface ItemActionListener {
}

package editmode;

/**
 * Told when a list enters or leaves its selection (edit) mode.
 */
public interface SelectionListener {
    void onSelectionMode(boolean selecting);
}

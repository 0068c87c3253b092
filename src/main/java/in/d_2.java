package in;

/**
 * A view that keys are handed to by the pane they belong to (the split view).
 */
public interface d_2 {
}

package listener;

/**
 * Told when the add-to-do entry opens (isGoAdd true) or closes, with where it came from.
 */
public interface AddStateListener {
    void onGoAdd(boolean isGoAdd, int from);
}

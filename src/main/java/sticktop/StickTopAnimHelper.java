package sticktop;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Animates the home list when a note is stuck to or taken off the top: the list's item animator
 * moves the rows to their new places.
 */
public class StickTopAnimHelper {
    private final RecyclerView recyclerView;

    public StickTopAnimHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}

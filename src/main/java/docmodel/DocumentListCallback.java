package docmodel;

import com.android.notes.documents.SwipeCallback;

/**
 * The documents tab as its list pages see it: a page asks it to sync, tells it the selection
 * counts in edit mode, and (as a swipe listener) hides its add button while a row is swiped.
 */
public interface DocumentListCallback extends SwipeCallback.Listener {
    void onSyncRequested();

    void onSelectionChanged(int selectCount, int totalCount);
}

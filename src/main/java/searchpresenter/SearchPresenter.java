package searchpresenter;

import com.android.notes.NoteSearchFragment;

import host.SearchHost;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a found note beside the results, at the match of the keyword it showed last.
 */
public class SearchPresenter {

    private final SearchHost host;
    private final Map<Long, Long> searchProgress = new HashMap<>();
    private NoteSearchFragment noteFragment;

    public SearchPresenter(SearchHost host) {
        this.host = host;
    }

    /** The note shown beside the results, null before one is opened. */
    public NoteSearchFragment getNoteFragment() {
        return noteFragment;
    }

    public void openNote(long noteId, String keyword) {
        Long progress = searchProgress.get(noteId);
        noteFragment = NoteSearchFragment.newInstance(noteId, keyword, progress == null ? 0 : progress.intValue());
        host.getSecondaryPresenter().show(noteFragment);
    }

    public void onSearchProgress(long noteId, long searchProcess) {
        searchProgress.put(noteId, searchProcess);
    }
}

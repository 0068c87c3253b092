package recyclesearch;

import com.android.notes.search.SearchFragment;

/**
 * The search page of the recycle bin (RecycleBinSearchActivity): only notes in the bin
 * (has_passwd=2, NotesQueryTask mode 7), no to-dos.
 */
public class AnimViewBean extends SearchFragment {
    /**
     * NotesQueryTask's search of the recycled notes.
     */
    private static final int MODE_RECYCLE_SEARCH = 7;

    @Override
    protected int getNotesQueryMode() {
        return MODE_RECYCLE_SEARCH;
    }

    @Override
    protected boolean searchesToDos() {
        return false;
    }
}

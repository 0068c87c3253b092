package host;

import androidx.fragment.app.Fragment;

import searchpresenter.SearchPresenter;
import searchpresenter.SearchSecondaryPresenter;

/**
 * The screen a search runs in: its presenters, and where a found note is shown.
 */
public interface SearchHost {

    SearchPresenter getPresenter();

    SearchSecondaryPresenter getSecondaryPresenter();

    /** Shows the fragment in the second pane; animated, it goes on top of what is there. */
    void showFragment(Fragment fragment, boolean isAnim);

    /** The opened note reports which match of the keyword it shows. */
    void onSearchProgress(long noteId, long searchProcess);
}

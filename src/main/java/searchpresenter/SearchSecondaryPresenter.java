package searchpresenter;

import androidx.fragment.app.Fragment;

import host.SearchHost;

/**
 * The search's second pane: what is opened from the results is shown there.
 */
public class SearchSecondaryPresenter {

    private final SearchHost host;

    public SearchSecondaryPresenter(SearchHost host) {
        this.host = host;
    }

    public void show(Fragment fragment) {
        host.showFragment(fragment, false);
    }
}

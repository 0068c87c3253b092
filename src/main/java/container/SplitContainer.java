package container;

import androidx.fragment.app.Fragment;

import host.SearchHost;

/**
 * A screen whose panes hold the search's fragments.
 */
public interface SplitContainer {

    /** Whether the fragment is on top of the main or the sub pane. */
    boolean isTopFragment(Fragment fragment);

    SearchHost asSearchHost();
}

package host;

import androidx.fragment.app.Fragment;

/**
 * A settings host that shows sub pages in its own content pane (split mode) instead of starting
 * their activities.
 */
public interface FragmentContainer {
    void showFragment(Fragment fragment, boolean addToBackStack);
}

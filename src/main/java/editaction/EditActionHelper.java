package editaction;

import androidx.fragment.app.Fragment;

/**
 * The editing actions of the editor fragment it is made for, held while the fragment's views live.
 */
public class EditActionHelper {
    private final Fragment fragment;

    public EditActionHelper(Fragment fragment) {
        this.fragment = fragment;
    }
}

package base;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's content fragments (the share selector's note list).
 */
public class BaseFragment extends Fragment {
}

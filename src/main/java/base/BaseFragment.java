package base;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeColorManager;

/**
 * The base of the app's content fragments (the share selector's note list, the documents tab):
 * the app's theme colour and the fragment's main list, from which a search transition starts
 * (null when it has none).
 */
public class BaseFragment extends Fragment {
    protected int themeColor = ThemeColorManager.getInstance().getThemeColor(false);
    protected RecyclerView recyclerView;
}

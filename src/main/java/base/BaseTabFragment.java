package base;

import android.view.View;

import theme.ThemeColorManager;

/**
 * A tab of the home (the to-do tab): it keeps its root view and the theme colours (the accent,
 * the status bar's colour and the theme's colour set), and colours itself once its view is made
 * and whenever the status bar's colours change.
 */
public class BaseTabFragment extends BaseFragment {
    protected View rootView;
    protected boolean isViewDestroyed = true;
    protected int accentColor = themeColor;
    protected int statusBarColor;
    protected int[] themeColors = {themeColor, ThemeColorManager.getInstance().getThemeColor(true)};

    /** The tab's view is made: it takes the current colours. */
    protected void afterCreateView() {
        if (getActivity() != null) {
            statusBarColor = getActivity().getWindow().getStatusBarColor();
        }
        onStatusBarChanged(themeColors);
    }

    /** The status bar's colours changed; the tab recolours itself. */
    public void onStatusBarChanged(int[] colors) {
    }

    /** A pull-to-refresh of the tab started or ended. */
    public void onRefreshChanged(boolean refreshing) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewDestroyed = true;
    }
}

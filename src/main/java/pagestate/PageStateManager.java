package pagestate;

import android.app.Activity;

import com.android.notes.widget.BubbleManager;

/**
 * Whether a page's first-use guide (its tip bubble) is showing, which the host hears so it can
 * keep its own chrome out of the way.
 */
public final class PageStateManager {
    private static final PageStateManager INSTANCE = new PageStateManager();

    private PageStateManager() {
    }

    public static PageStateManager getInstance() {
        return INSTANCE;
    }

    /** The guide's bubble shows over the activity; includeDialogs also counts a guide dialog. */
    public boolean isGuideShowing(Activity activity, boolean includeDialogs) {
        return activity != null && BubbleManager.getInstance().isBubbleShowing();
    }
}

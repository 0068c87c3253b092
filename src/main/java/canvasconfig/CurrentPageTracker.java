package canvasconfig;

import android.content.Context;

/**
 * The page of the notebook now shown, and the scale its list draws pages at.
 */
public final class CurrentPageTracker {
    private static CurrentPageTracker instance;
    private String currentPageGuid;
    private float scaleByRecyclerView = 1f;

    private CurrentPageTracker() {
    }

    public static synchronized CurrentPageTracker getInstance(Context context) {
        if (instance == null) {
            instance = new CurrentPageTracker();
        }
        return instance;
    }

    public void setCurrentPageGuid(String pageGuid) {
        this.currentPageGuid = pageGuid;
    }

    public void setScaleByRecyclerView(float scale) {
        this.scaleByRecyclerView = scale;
    }
}

package com.torviria.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the widget SDK's search bar of a title: whether a search is starting or running
 * and the mask over the list while it runs. The SDK's enter and exit animations are its own
 * drawing; here a search starts and ends at once.
 */
public class VSearchView extends FrameLayout {
    private View searchListMask;
    private boolean inSearch;

    public VSearchView(Context context) {
        this(context, null);
    }

    public VSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getSearchListMask() {
        return searchListMask;
    }

    public void setSearchListMask(View mask) {
        searchListMask = mask;
    }

    public void setInSearch(boolean inSearch) {
        this.inSearch = inSearch;
    }

    /** Whether a search is running. */
    public boolean f() {
        return inSearch;
    }

    public boolean isAnimRunning() {
        return false;
    }

    public boolean isInSearchPreStart() {
        return inSearch;
    }

    public boolean isInSearchAftAnimEnd() {
        return inSearch;
    }
}

package com.torviria.widget.smartrefresh.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import refreshapi.RefreshFooter;
import refreshapi.RefreshLayout;

/**
 * Stand-in for the widget SDK's classic load-more footer: a plain container for the app's own
 * footer views. Its start-animation and finish hooks (minified names kept, as the app overrides
 * them) do nothing, and a finished load is not held on screen (no delay).
 */
public class VClassicsFooter extends RelativeLayout implements RefreshFooter {

    public VClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The footer's animation starts. */
    public void a(RefreshLayout layout, int height, int maxDragHeight) {
    }

    /** The load has finished; returns how long (ms) the finished footer stays. */
    public int n(RefreshLayout layout, boolean success, boolean noMoreData) {
        return 0;
    }
}

package com.torviria.widget.smartrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the widget SDK's pull-to-refresh layout: here only its overscroll switch, which
 * lets the content be pulled past its ends.
 */
public class VSmartRefreshLayout extends FrameLayout {
    private boolean overScrollEnabled = true;

    public VSmartRefreshLayout(Context context) {
        this(context, null);
    }

    public VSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverScrollEnabled(boolean enabled) {
        overScrollEnabled = enabled;
        setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    public boolean isOverScrollEnabled() {
        return overScrollEnabled;
    }
}

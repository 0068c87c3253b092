package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the spring SDK's refresh header. Its refresh layout tells it each pull state
 * (c), the start of a refresh (b), the return to rest (e) and the end of the settle animation
 * (onRefreshSettled); finishRefresh asks the layout to stop refreshing.
 */
public class RefreshHeaderLayoutAdapter extends FrameLayout {

    /** Pull states passed to {@link #c}. */
    static final int STATE_IDLE = 0;
    static final int STATE_PULLING = 1;
    static final int STATE_RELEASE_TO_REFRESH = 2;
    static final int STATE_REFRESHING = 3;

    public RefreshHeaderLayoutAdapter(Context context) {
        this(context, null);
    }

    public RefreshHeaderLayoutAdapter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderLayoutAdapter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The pull state changed. */
    public void c(int state, boolean baseModelOpen, boolean secondOpen, boolean frameDataSweep) {
    }

    /** A refresh started. */
    public void b() {
    }

    /** The header is back at rest. */
    public void e() {
    }

    /** The settle animation after a refresh ended. */
    public void onRefreshSettled() {
    }

    public void finishRefresh() {
        if (getParent() instanceof NestedScrollRefreshLoadMoreLayout) {
            ((NestedScrollRefreshLoadMoreLayout) getParent()).H(false);
        }
    }
}

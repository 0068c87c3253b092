package com.torviria.widget.vcoordinatorlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.torviria.widget.vcoordinatorlayout.resources.AppBarOverscroll;
import com.torviria.widget.vcoordinatorlayout.resources.HeaderBehavior;

/**
 * Stand-in for the widget SDK's app bar of the coordinator layout: a vertical bar whose
 * {@link HeaderBehavior} moves it by its offset (0 expanded, down to minus its height collapsed).
 * The SDK's fling, snap and spring animations are its own drawing; here the bar moves at once.
 */
public class VAppBarLayout extends LinearLayout implements CoordinatorLayout.AttachedBehavior {
    private final HeaderBehavior behavior = new HeaderBehavior();
    private boolean expanded = true;
    private boolean snapEnabled = true;
    private boolean keepStateByFingerScroll;
    private int keepCollapsedFlags;
    private AppBarOverscroll overscroll;

    public VAppBarLayout(Context context) {
        this(context, null);
    }

    public VAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @NonNull
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return behavior;
    }

    public HeaderBehavior getVAppbarBehavior() {
        return behavior;
    }

    public int getCurrentOffset() {
        return behavior.getTopAndBottomOffset();
    }

    /** Moves the bar by its offset, as a scroll of the content does. */
    public void dispatchOffsetChanged(int offset) {
        expanded = offset >= 0;
        setTranslationY(offset);
    }

    public View getCollapsingToolbarLayout() {
        return null;
    }

    public AppBarOverscroll getOverscroll(VCoordinatorLayout coordinatorLayout) {
        if (overscroll == null) {
            overscroll = new AppBarOverscroll(coordinatorLayout, this);
        }
        return overscroll;
    }

    /** Flags (from the title's breakpoints) under which the bar stays collapsed; 0 lets it expand. */
    public void setUIKeepCollapsed(int flags) {
        keepCollapsedFlags = flags;
    }

    public boolean isExpandAllowed() {
        return !keepStateByFingerScroll;
    }

    public boolean isRefreshing() {
        return false;
    }

    public boolean isScaling() {
        return false;
    }

    public void setExpanded(boolean expanded) {
        setExpandedAnimated(expanded, true);
    }

    public void setExpandedAnimated(boolean expanded, boolean animate) {
        setExpandedState(expanded, animate);
    }

    public void setExpandedState(boolean expanded, boolean animate) {
        int offset = expanded ? 0 : -getHeight();
        behavior.setTopAndBottomOffset(offset);
        dispatchOffsetChanged(offset);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setMustKeepAppbarStateByFingerScroll(boolean keep) {
        keepStateByFingerScroll = keep;
    }

    public void setSnapExpandedCollapsedEnable(boolean enable) {
        snapEnabled = enable;
    }

    public boolean isSnapExpandedCollapsedEnabled() {
        return snapEnabled;
    }

    /** No fling or snap runs here, so the bar is always at rest. */
    public boolean isIdle() {
        return true;
    }

    public boolean isNestScrollIdle(VCoordinatorLayout coordinatorLayout) {
        return true;
    }
}

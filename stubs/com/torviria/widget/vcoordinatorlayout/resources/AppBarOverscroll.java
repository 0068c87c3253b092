package com.torviria.widget.vcoordinatorlayout.resources;

import com.torviria.widget.vcoordinatorlayout.VAppBarLayout;
import com.torviria.widget.vcoordinatorlayout.VCoordinatorLayout;

/**
 * Stand-in for the widget SDK's overscroll of the app bar: how far the bar is pulled down past
 * its top, through its behaviour.
 */
public class AppBarOverscroll {
    private final VCoordinatorLayout coordinatorLayout;
    private final VAppBarLayout appBarLayout;

    public AppBarOverscroll(VCoordinatorLayout coordinatorLayout, VAppBarLayout appBarLayout) {
        this.coordinatorLayout = coordinatorLayout;
        this.appBarLayout = appBarLayout;
    }

    public void overScrollBy(int offset) {
        appBarLayout.getVAppbarBehavior().customOverScrollOffset(coordinatorLayout, appBarLayout, offset, true);
    }

    public int getOverScrollOffset() {
        return appBarLayout.getVAppbarBehavior().getOverScrollOffset();
    }
}

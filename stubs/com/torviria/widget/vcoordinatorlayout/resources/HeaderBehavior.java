package com.torviria.widget.vcoordinatorlayout.resources;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.torviria.widget.vcoordinatorlayout.VAppBarLayout;
import com.torviria.widget.vcoordinatorlayout.VCoordinatorLayout;

/**
 * Stand-in for the widget SDK's behaviour of the app bar: it holds the bar's top-and-bottom offset
 * (0 expanded, negative as it collapses) and an overscroll offset pulled past the top.
 */
public class HeaderBehavior extends CoordinatorLayout.Behavior<View> {
    private int topAndBottomOffset;
    private int overScrollOffset;

    public boolean setTopAndBottomOffset(int offset) {
        if (topAndBottomOffset == offset) {
            return false;
        }
        topAndBottomOffset = offset;
        return true;
    }

    public int getTopAndBottomOffset() {
        return topAndBottomOffset;
    }

    /** Pulls the bar down past its top by offset (0 releases it); flag keeps the content with it. */
    public void customOverScrollOffset(VCoordinatorLayout parent, VAppBarLayout appBarLayout, int offset,
                                       boolean flag) {
        overScrollOffset = Math.max(offset, 0);
        appBarLayout.setTranslationY(topAndBottomOffset + overScrollOffset);
    }

    public int getOverScrollOffset() {
        return overScrollOffset;
    }
}

package com.torviria.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the widget SDK's bottom navigation bar: a row of items with a divider line on top
 * that can be hidden.
 */
public class VBottomNavigationView extends LinearLayout {
    private boolean dividerLineVisible = true;

    public VBottomNavigationView(Context context) {
        this(context, null);
    }

    public VBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerLineVisibility(boolean visible) {
        dividerLineVisible = visible;
        setShowDividers(visible ? SHOW_DIVIDER_BEGINNING : SHOW_DIVIDER_NONE);
    }

    public boolean isDividerLineVisible() {
        return dividerLineVisible;
    }
}

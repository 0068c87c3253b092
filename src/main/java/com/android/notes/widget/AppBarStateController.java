/*
 * Abstract AppBarLayout offset listener that declares three states: expanded, collapsed, idle.
 */
package com.android.notes.widget;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateController implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

}

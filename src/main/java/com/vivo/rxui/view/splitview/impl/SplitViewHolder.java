package com.vivo.rxui.view.splitview.impl;

import android.view.View;

/**
 * The panes of a split view and how they share the width.
 */
public class SplitViewHolder {

    /** The main (first) pane. */
    public View f;
    /** The sub (second) pane. */
    public View k;
    boolean splitMode;
    float proportion = 1.5f;

    /** Whether both panes are shown side by side. */
    public boolean isSplitMode() {
        return splitMode;
    }
}

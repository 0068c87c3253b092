package com.vivo.rxui.view.splitview.impl;

/**
 * The split view's holder under the short names the app calls: L() the width proportion.
 */
public class d_2 extends SplitViewHolder {

    /** Sub pane width over main pane width. */
    public float L() {
        return proportion;
    }
}

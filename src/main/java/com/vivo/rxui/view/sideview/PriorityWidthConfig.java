package com.vivo.rxui.view.sideview;

import priority.LayoutPriority;
import priority.PriorityDelegate;

/**
 * A split configuration of the standard three-pane template, where the supply pane's priority is
 * set apart from the content's.
 */
public class PriorityWidthConfig extends PriorityDelegate {

    private LayoutPriority supplyLayoutPriority;

    public PriorityWidthConfig(float density) {
        super(density);
    }

    public void setSupplyLayoutPriority(LayoutPriority supplyLayoutPriority) {
        this.supplyLayoutPriority = supplyLayoutPriority;
    }
}

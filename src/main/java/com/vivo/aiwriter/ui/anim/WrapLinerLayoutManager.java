/*
 * A LinearLayoutManager that catches any exception raised during child layout and logs it at debug
 * level instead of letting it propagate, and that reports no support for predictive item
 * animations.
 */
package com.vivo.aiwriter.ui.anim;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.Logger;

public class WrapLinerLayoutManager extends LinearLayoutManager {

    /**
     * Passes orientation and reverseLayout straight to LinearLayoutManager, for use from code. The
     * four-argument constructor below is the one used when the manager is named in XML.
     */
    public WrapLinerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapLinerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any Exception is caught, so a failed pass leaves the children as far as the superclass
        // got, and nothing is rethrown.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Logger.debug("WrapLinerLayoutManager", "meet a IOOBE in RecyclerView");
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}

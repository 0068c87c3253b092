/*
 * A GridLayoutManager that catches any exception thrown while laying out children and logs it at
 * debug level instead of letting it propagate, and that turns off predictive item animations.
 */
package com.vivo.aiwriter.ui.anim;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.Logger;

public class WrapGridLayoutManager extends GridLayoutManager {
    public WrapGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the superclass throws, that layout pass is abandoned with whatever state it reached,
        // and the next layout pass tries again.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Logger.debug("WrapLayoutManager", "meet a IOOBE in RecyclerView");
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}

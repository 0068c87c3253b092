/*
 * A horizontal LinearLayoutManager that turns off predictive item animations and lets a layout
 * pass fail quietly. Any exception thrown while laying out children is logged and swallowed, so
 * that frame's layout is simply left unfinished and the app keeps running.
 */
package com.android.notes.widget.ai.recommend.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.utils.LogUtils2;

public class WrapLinerLayoutManager extends LinearLayoutManager {

    public WrapLinerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapLinerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any Exception is caught, not just index errors, but the logged message always names
        // IOOBE and drops the exception itself.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // 布局异常（如 IndexOutOfBoundsException）只记录日志，不抛出
            LogUtils2.error("WrapLinerLayoutManager", "meet a IOOBE in RecyclerView");
        }
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass that predictive item animations
     * need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}

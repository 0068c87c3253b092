package com.android.notes.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.utils.LogUtils2;

/**
 * Grid layout manager for the editor's lists. A layout pass that meets an adapter changed behind
 * the recycler's back is logged instead of crashing the editor.
 */
public class NotesGridLayoutManager extends GridLayoutManager {

    private static final String TAG = "NotesGridLayoutManager";

    public NotesGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils2.e(TAG, "onLayoutChildren: " + e);
        }
    }
}

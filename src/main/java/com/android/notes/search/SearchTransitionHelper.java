package com.android.notes.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gets a page ready for the home's search to open over it: its list stops scrolling, and its
 * title closes any menu it has open.
 */
public final class SearchTransitionHelper {
    private static final SearchTransitionHelper INSTANCE = new SearchTransitionHelper();

    private SearchTransitionHelper() {
    }

    public static SearchTransitionHelper getInstance() {
        return INSTANCE;
    }

    public void prepare(View titleView, RecyclerView list) {
        if (list != null) {
            list.stopScroll();
        }
        if (titleView != null) {
            titleView.cancelPendingInputEvents();
        }
    }
}

package com.android.notes.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll helpers of a list.
 */
public class RecyclerViewUtils {

    public static void stopScroll(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    /** Whether the list shows its first row from its top (it cannot scroll further up). */
    public static boolean isAtTop(RecyclerView recyclerView) {
        return recyclerView == null || !recyclerView.canScrollVertically(-1);
    }
}

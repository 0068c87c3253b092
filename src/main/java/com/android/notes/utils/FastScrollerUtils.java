package com.android.notes.utils;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.scrollbar.f_2;

/**
 * The fast scroll bar of a list (see {@link DisplayUtils#createFastScroller}), and whether the
 * screen went off while a locked note was being opened from it.
 */
public class FastScrollerUtils {
    public static volatile boolean isScreenOff;

    public static f_2 createFastScroller(RecyclerView recyclerView) {
        return DisplayUtils.createFastScroller(recyclerView);
    }
}

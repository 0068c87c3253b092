package com.android.notes.utils;

import android.content.Context;

import com.android.notes.NotesApplication;

/**
 * The editor's column in the window: the window width, the width the note's content may take
 * (the editor width less its start and end padding, as {@link StaticUtils#computeLayoutSizes}
 * works it out), and the room at its sides. The editor spans the window, so its column starts at
 * the window's left edge (a margin offset of 0).
 */
public final class LayoutUtils {

    private static final LayoutUtils INSTANCE = new LayoutUtils();

    private LayoutUtils() {
    }

    public static LayoutUtils getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return NotesApplication.getInstance();
    }

    /** Works the sizes out again for the window as it is now (after a size or screen change). */
    public void refresh() {
        StaticUtils.resetLayoutSizes(context());
    }

    public int getScreenWidth() {
        return DisplayHelper.getInstance().getScreenWidth();
    }

    public int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public int getContentWidth() {
        return (int) StaticUtils.computeLayoutSizes(context());
    }

    /** The room on one side of the content. */
    public int getSideWidth() {
        return Math.max(0, (getScreenWidth() - getContentWidth()) / 2);
    }

    /** Where the editor's column starts, from the window's left edge. */
    public int getMarginOffset() {
        return 0;
    }

    /** Where a list row's swipe area rests when its slide is reset: at the column's start. */
    public float getSwipeTranslationX() {
        return getMarginOffset();
    }
}

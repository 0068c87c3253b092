/*
 * Each setter reads the view's current layout params, changes only the named fields and passes the
 * same object back through setLayoutParams so the view lays itself out again. Paddings go through
 * setPadding, with the other three sides read back from the view. Some methods are second names
 * for another one.
 */
package com.android.notes.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets one part of a view's layout (size, a margin, a padding) and leaves the others as they are.
 * A null view, and a margin on a view whose parent gives no margins, are ignored.
 */
public class ViewLayoutUtils {

    /**
     * Yields null for a null view and for params that are not MarginLayoutParams, including null
     * params, since instanceof is false for null; callers need only the null check.
     */
    private static ViewGroup.MarginLayoutParams marginParams(View view) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return null;
        }
        return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }

    public static void setHeight(View view, int height) {
        // A view with no layout params yet is left unchanged.
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        // Setting the params back is what requests a new layout; changing the field alone would
        // not take effect until the next layout pass.
        view.setLayoutParams(lp);
    }

    /** Width and height in dp. */
    public static void setSizeDp(View view, int widthDp, int heightDp) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Both sizes are converted with the view's own context.
        lp.width = DensityUtils.dp2px(view.getContext(), widthDp);
        lp.height = DensityUtils.dp2px(view.getContext(), heightDp);
        view.setLayoutParams(lp);
    }

    /**
     * Top and start margins in dp; a null value keeps that margin.
     */
    public static void setMarginsDp(View view, Integer topDp, Integer startDp) {
        ViewGroup.MarginLayoutParams lp = marginParams(view);
        if (lp == null) {
            return;
        }
        // A null argument leaves that margin untouched, e.g. setMarginsDp(v, 8, null) changes only
        // the top margin.
        if (topDp != null) {
            lp.topMargin = DensityUtils.dp2px(view.getContext(), topDp);
        }
        if (startDp != null) {
            // The start margin maps to left or right depending on the layout direction.
            lp.setMarginStart(DensityUtils.dp2px(view.getContext(), startDp));
        }
        view.setLayoutParams(lp);
    }

    public static void setTopMargin(View view, int top) {
        ViewGroup.MarginLayoutParams lp = marginParams(view);
        if (lp == null) {
            return;
        }
        lp.topMargin = top;
        view.setLayoutParams(lp);
    }

    public static void setMarginTop(View view, int top) {
        setTopMargin(view, top);
    }

    /** The same margin on the left and the right. */
    public static void setHorizontalMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = marginParams(view);
        if (lp == null) {
            return;
        }
        // These are the absolute left and right margins; since both are equal, the layout
        // direction makes no difference.
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setStartEndMargins(View view, int start, int end) {
        ViewGroup.MarginLayoutParams lp = marginParams(view);
        if (lp == null) {
            return;
        }
        // Unlike setHorizontalMargin, these follow the layout direction, so start is the right
        // side in a right-to-left layout.
        lp.setMarginStart(start);
        lp.setMarginEnd(end);
        view.setLayoutParams(lp);
    }

    public static void setPaddingTop(View view, int top) {
        if (view == null) {
            return;
        }
        // The left, right and bottom paddings are read back from the view, so only the top padding
        // changes.
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setTopPadding(View view, int top) {
        setPaddingTop(view, top);
    }

    public static void setPaddingBottom(View view, int bottom) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    /** The vertical translation. */
    public static void setTranslation(View view, float translationY) {
        if (view == null) {
            return;
        }
        // Translation moves only where the view is drawn, so no new layout is requested.
        view.setTranslationY(translationY);
    }
}

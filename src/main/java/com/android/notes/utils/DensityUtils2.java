/*
 * Converts dp to px with the application's display metrics and rounds half away from zero, and
 * every int dp method here goes through that one formula. The view setters change only the named
 * padding, size or margin and read the other values back from the view, so they can be called in
 * any order. A null view, null layout params, or params without margins make a setter do nothing.
 * setCornerRadius installs an outline clip that follows the view's size.
 */
package com.android.notes.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

/**
 * dp conversions with the application's metrics, and setters for a view's size, padding and margins
 * (values in px unless the name says dp).
 */
public class DensityUtils2 {

    /**
     * Every conversion reads the application's metrics, not a view's or an activity's; when
     * ApplicationUtils has no application yet, the system resources' metrics are used instead.
     */
    private static DisplayMetrics metrics() {
        Context app = ApplicationUtils.getApplication();
        return app != null ? app.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Rounds half away from zero so negative values mirror positive ones: at density 2.75, 0.2dp
     * gives 0.55, which rounds to 1, and -0.2dp gives -0.55, which rounds to -1, where a plain
     * cast would give 0 for both.
     */
    private static int round(float px) {
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }

    /**
     * All six int conversions below compute the same value: for example 16dp at density 3 is 48px.
     */
    public static int dpToPx(float dp) {
        return round(dp * metrics().density);
    }

    public static int dp2px(float dp) {
        return round(dp * metrics().density);
    }

    public static int dp2pxInt(float dp) {
        return round(dp * metrics().density);
    }

    public static int dpToPxInt(float dp) {
        return round(dp * metrics().density);
    }

    public static int dipToPx(float dp) {
        return round(dp * metrics().density);
    }

    public static int dp(float dp) {
        return round(dp * metrics().density);
    }

    /**
     * Keeps the fraction: 1.5dp at density 2.75 gives 4.125.
     */
    public static float dpToPxFloat(float dp) {
        return dp * metrics().density;
    }

    /**
     * The top value is already in px; left, right and bottom are read back, so only the top
     * changes.
     */
    public static void setPaddingTop(View view, int top) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static void setTopPadding(View view, int top) {
        setPaddingTop(view, top);
    }

    /**
     * Takes px as a float and rounds it, so 10.5 becomes 11; setBottomPadding passes an int, which
     * stays unchanged.
     */
    public static void setPaddingBottom(View view, float bottom) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), round(bottom));
        }
    }

    public static void setBottomPadding(View view, int bottom) {
        setPaddingBottom(view, bottom);
    }

    /**
     * Unlike the other padding setters this takes dp and converts it, and it sets relative
     * padding, so start is the left side in LTR and the right side in RTL.
     */
    public static void setPaddingStart(View view, float startDp) {
        if (view != null) {
            view.setPaddingRelative(dpToPx(startDp), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        }
    }

    /**
     * Puts the same px value on start and end: 24 gives 24 on each side, and top and bottom are
     * kept.
     */
    public static void setHorizontalPadding(View view, int padding) {
        if (view != null) {
            view.setPaddingRelative(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        }
    }

    /**
     * Indents a list on both sides by the given px.
     */
    public static void applyIndent(View view, int indent) {
        setHorizontalPadding(view, indent);
    }

    public static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        // The params are changed in place and then set again so the view lays itself out anew;
        // while a view's params are still null, its height is left as it is.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public static void setViewHeight(View view, int height) {
        setHeight(view, height);
    }

    public static void setWidth(View view, int width) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }

    public static void setViewWidth(View view, int width) {
        setWidth(view, width);
    }

    /**
     * Sets width and height to the same px value, giving a square.
     */
    public static void setSize(View view, int size) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = size;
            lp.height = size;
            view.setLayoutParams(lp);
        }
    }

    /**
     * This is only a lower bound; the view's params may still make it taller.
     */
    public static void setMinHeight(View view, int minHeight) {
        if (view != null) {
            view.setMinimumHeight(minHeight);
        }
    }

    /**
     * Returns the params only when they carry margins, as those of a LinearLayout or FrameLayout
     * parent do; otherwise it returns null, so getBottomMargin gives 0 and the margin setters
     * change nothing.
     */
    private static ViewGroup.MarginLayoutParams margins(View view) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        }
        return null;
    }

    public static int getBottomMargin(View view) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        return lp == null ? 0 : lp.bottomMargin;
    }

    public static void setBottomMargin(View view, int bottom) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null) {
            lp.bottomMargin = bottom;
            view.setLayoutParams(lp);
        }
    }

    public static void setTopMargin(View view, int top) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null) {
            lp.topMargin = top;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Relative margin: for a start of 16, the left margin is 16 in LTR and the right margin is 16
     * in RTL.
     */
    public static void setStartMargin(View view, int start) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null) {
            lp.setMarginStart(start);
            view.setLayoutParams(lp);
        }
    }

    public static void setHorizontalMargins(View view, int start, int end) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null) {
            lp.setMarginStart(start);
            lp.setMarginEnd(end);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Start and end margins of the given dp.
     */
    public static void setHorizontalMargin(View view, float marginDp) {
        // Converts once so both sides get the same rounded px: 12dp at density 2.75 is 33px on
        // each side.
        int px = dpToPx(marginDp);
        setHorizontalMargins(view, px, px);
    }

    public static void setDividerMargin(View view, float marginDp) {
        setHorizontalMargin(view, marginDp);
    }

    /**
     * Clips the view to a rounded rectangle of the given px radius; 0 removes the clip.
     */
    public static void setCornerRadius(View view, final int radius) {
        if (view == null) {
            return;
        }
        // A radius of zero or less turns clipping off and goes back to the outline the background
        // provides.
        if (radius <= 0) {
            view.setClipToOutline(false);
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // Reads the view's width and height each time the outline is asked for, so the
                // rectangle matches the view's size at that moment; the radius is captured as px.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Clipping is turned on only after the provider is set, so the rounded outline is the one
        // used for clipping.
        view.setClipToOutline(true);
    }

    /**
     * Adapts a view to the system's display-size style level. An ordinary phone has no such levels,
     * so the layout stays as inflated.
     */
    public static void adaptView(View view, int level) {
    }

    /**
     * Leaves the view as inflated, like adaptView.
     */
    public static void adjustForStyle(View view, int level) {
    }
}

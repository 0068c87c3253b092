package com.android.notes.handwritten.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ScreenUtils;

/**
 * Sizes, margins and screen checks of the handwritten screens.
 */
public class DimenUtils {

    private DimenUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    /** A width given in dp, in pixels. */
    public static int widthToPx(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    /** Whether the screen is a pad's. */
    public static boolean isPad(Context context) {
        return ScreenUtils.isPad(context);
    }

    /** Whether a foldable is open on its large screen. */
    public static boolean isUnfolded(Context context) {
        return DeviceUtils3.isUnfolded(context);
    }

    /** Whether the point lies inside the rect. */
    public static boolean containsPoint(RectF rect, PointF point) {
        return rect != null && point != null && rect.contains(point.x, point.y);
    }

    public static void setTopMargin(View view, int topMargin) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = topMargin;
            view.setLayoutParams(params);
        }
    }

    /** Sets the view's visibility (View.VISIBLE, INVISIBLE or GONE). */
    public static void setViewState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Tells the note lists that a note row changed. */
    public static void notifyDataChanged(Context context) {
        context.getContentResolver().notifyChange(VivoNotesContract.NOTIFY_NOTE_UPDATE_URI, null);
    }
}

package com.evmerel.widget.common.util;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

/**
 * Window sizes, scroll checks on a child and the launcher's extra parameters of a widget view.
 */
public class VivoUtils {

    private VivoUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static int getWindowHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getWindowWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** Whether the child can still scroll towards its top (its content moves down). */
    public static boolean canChildScrollUp(View child) {
        return child != null && child.canScrollVertically(-1);
    }

    public static boolean canChildScrollDown(View child) {
        return child != null && child.canScrollVertically(1);
    }

    public static boolean canChildScrollLeft(View child) {
        return child != null && child.canScrollHorizontally(-1);
    }

    public static boolean canChildScrollRight(View child) {
        return child != null && child.canScrollHorizontally(1);
    }

    /**
     * The options the launcher keeps for the widget that shows this view, or null when the view
     * is not inside a widget host view.
     */
    public static Bundle getLauncherExtraWidgetParameters(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        while (parent != null && !(parent instanceof AppWidgetHostView)) {
            parent = parent.getParent();
        }
        if (parent == null) {
            return null;
        }
        int widgetId = ((AppWidgetHostView) parent).getAppWidgetId();
        return AppWidgetManager.getInstance(view.getContext()).getAppWidgetOptions(widgetId);
    }
}

/*
 * Static helpers that convert dp and sp to pixels and that measure the device: the physical
 * screen, the window from the context's display metrics, and system bar heights read from the
 * platform's own dimension resources. A navigation bar counts only when the real screen's long
 * side is longer than the window's. isNeedRaise builds on that check or on a process-wide force
 * flag.
 */
package com.vivo.penengine.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Sizes of the screen, the window and the system bars, and unit conversions.
 */
public class DisplayUtil {
    /**
     * Converted with the context's density on each call.
     */
    private static final int FLOATING_TOOLBAR_HEIGHT_DP = 48;
    /**
     * Static, so one value holds for the whole process; it is false until
     * setForceRaiseEnabled(true) is called.
     */
    private static boolean sForceRaiseEnabled;

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. At density
        // 2.625, 10dp gives 26.25, which becomes 26, and 3dp gives 7.875, which becomes 8.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Unlike dp, sp also scales with the user's font size setting.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Width of the window the context draws in (the app's window in split screen or free form).
     */
    public static int getContextWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getContextHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Size getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // Without a window manager, this falls back to the window size, which can be smaller than
        // the real screen.
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            // getRealSize includes the areas taken by system bars.
            display.getRealSize(point);
        } else {
            point.set(getContextWidth(context), getContextHeight(context));
        }
        return new Size(point.x, point.y);
    }

    public static int getStatusBarHeight(Context context) {
        // Gives 0 when the platform has no such resource.
        return getSystemDimen(context, "status_bar_height");
    }

    /**
     * Height of the navigation bar (or the task bar on tablets); 0 when the window has none.
     */
    public static int getTaskOrNavigationBarHeight(Context context) {
        if (!hasTaskOrNavigationBar(context)) {
            return 0;
        }
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static boolean hasTaskOrNavigationBar(Context context) {
        Size size = getRealScreenSize(context);
        // Comparing long sides makes the check work in either orientation. For a real screen of
        // 2400x1080 and a window 2280 tall, 2400 > 2280, so a bar is counted, provided its
        // dimension is also above 0.
        int realLong = Math.max(size.getWidth(), size.getHeight());
        int windowLong = Math.max(getContextWidth(context), getContextHeight(context));
        return getSystemDimen(context, "navigation_bar_height") > 0 && realLong > windowLong;
    }

    public static int getFloatingToolbarHeight(Context context) {
        return dp2px(context, FLOATING_TOOLBAR_HEIGHT_DP);
    }

    /**
     * The tool picker is raised above the navigation bar when one is shown, or when raising is
     * forced.
     */
    public static boolean isNeedRaise(Context context) {
        // The force flag short-circuits the check, so no bar measurement happens while it is set.
        return sForceRaiseEnabled || getTaskOrNavigationBarHeight(context) > 0;
    }

    public static void setForceRaiseEnabled(boolean enabled) {
        sForceRaiseEnabled = enabled;
    }

    public static boolean isSplitScreen(Context context) {
        Activity activity = getActivity(context);
        // A context that does not wrap an Activity, such as the application context, gives false.
        return activity != null && activity.isInMultiWindowMode();
    }

    public static boolean isRtl() {
        // Read from the default locale, not from any view's layout direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    private static Activity getActivity(Context context) {
        // Unwraps the ContextWrapper chain until an Activity is found, and stops with null at the
        // first context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 for a missing name, which gives 0 px.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

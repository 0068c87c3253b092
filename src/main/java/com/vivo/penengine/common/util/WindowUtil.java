/*
 * Static helpers for window handling: sorting an activity's window into an ActivityWindowState
 * from its rotation, multi-window mode and split ratio; adding and removing window focus listeners
 * while tolerating a null or dead observer; reading the windowConfiguration field of Configuration
 * by reflection; and picking a popup enter and exit animation from a gravity. The helpers keep no
 * state, so they can be called in any order.
 */
package com.vivo.penengine.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.vivo.penengine.R;

import java.lang.reflect.Field;

public class WindowUtil {

    private static final String TAG = "WindowUtil";

    /**
     * Window classes. The fractional states give the window's share of the screen along the split
     * axis, and PICTURE_MODE covers free-form windows and, on phones, every portrait state.
     */
    public enum ActivityWindowState {
        LANDSCAPE_ONE_THIRD,
        LANDSCAPE_ONE_SECOND,
        LANDSCAPE_TWO_THIRDS,
        LANDSCAPE_FULL_SCREEN,
        PORTRAIT_ONE_THIRD,
        PORTRAIT_ONE_SECOND,
        PORTRAIT_TWO_THIRDS,
        PORTRAIT_FULL_SCREEN,
        PICTURE_MODE
    }

    public static void addWindowFocusListener(final ViewTreeObserver treeObserver, final ViewTreeObserver.OnWindowFocusChangeListener windowFocusChangeListener) {
        // The isAlive check matters because ViewTreeObserver throws on a dead observer. Any other
        // failure is caught and logged rather than thrown.
        if (treeObserver == null || !treeObserver.isAlive()) {
            LogUtil.d(TAG, "addWindowFocusListener: tree observer is null.");
            return;
        }

        try {
            treeObserver.addOnWindowFocusChangeListener(windowFocusChangeListener);
            LogUtil.d(TAG, "addWindowFocusListener: add");
        } catch (Exception e) {
            LogUtil.e(TAG, "addWindowFocusListener error", e);
        }
    }

    /**
     * Pads always keep the raw state, and fold devices keep it only when isAllowFoldScreenSplit is
     * true. In every other case the portrait states and PICTURE_MODE collapse to PICTURE_MODE,
     * while landscape states pass through. For example, a phone with a half-height portrait split
     * gets PICTURE_MODE.
     */
    public static ActivityWindowState determineCurrentActivityWindowState(Context context, boolean isAllowFoldScreenSplit) {
        ActivityWindowState state = determineCurrentActivityWindowStateInternal(context);
        if (DeviceUtil.isPadDevice) {
            return state;
        }
        if (DeviceUtil.isFoldDevice && isAllowFoldScreenSplit) {
            return state;
        }
        return state == ActivityWindowState.PORTRAIT_FULL_SCREEN
                || state == ActivityWindowState.PORTRAIT_ONE_THIRD
                || state == ActivityWindowState.PORTRAIT_ONE_SECOND
                || state == ActivityWindowState.PORTRAIT_TWO_THIRDS
                || state == ActivityWindowState.PICTURE_MODE ? ActivityWindowState.PICTURE_MODE : state;
    }

    private static ActivityWindowState determineCurrentActivityWindowStateInternal(Context context) {
        // A null context falls back to portrait full screen instead of failing.
        if (context == null) {
            return ActivityWindowState.PORTRAIT_FULL_SCREEN;
        }

        // A non-activity context has no multi-window information, so only the two full-screen
        // states can come out, chosen by whether its width exceeds its height.
        if (!(context instanceof Activity)) {
            int screenWidth = DisplayUtil.getContextWidth(context);
            int screenHeight = DisplayUtil.getContextHeight(context);
            boolean isFullScreen = screenWidth > screenHeight;
            return isFullScreen ? ActivityWindowState.LANDSCAPE_FULL_SCREEN : ActivityWindowState.PORTRAIT_FULL_SCREEN;
        } else {
            Activity activity = (Activity) context;
            // Free-form is checked before rotation, so a floating window is PICTURE_MODE whatever
            // its orientation.
            if (FreeFormUtil.isWindowModeFreeForm(activity)) {
                return ActivityWindowState.PICTURE_MODE;
            }
            int screenSizeAngle = activity.getWindowManager().getDefaultDisplay().getRotation();
            int orientation;
            // Orientation comes from the display rotation, not from the configuration: rotations
            // of 90 and 270 count as landscape.
            if (screenSizeAngle != Surface.ROTATION_0 && screenSizeAngle != Surface.ROTATION_180) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
            LogUtil.d(TAG, "orientation=" + orientation);
            if (!activity.isInMultiWindowMode()) {
                return orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityWindowState.PORTRAIT_FULL_SCREEN : ActivityWindowState.LANDSCAPE_FULL_SCREEN;
            } else {
                Size size = DisplayUtil.getRealScreenSize(context);
                View rootView = activity.getWindow().getDecorView();
                // maxValue is the real-screen height in portrait and the width in landscape.
                // minValue is the other dimension.
                int maxValue = orientation == Configuration.ORIENTATION_PORTRAIT ? size.getHeight() : size.getWidth();
                int minValue = orientation == Configuration.ORIENTATION_PORTRAIT ? size.getWidth() : size.getHeight();
                // The window counts as split from vertical, meaning stacked top and bottom, when
                // its width equals the whole screen width for the current orientation.
                boolean isSplitFromVertical =
                        rootView.getWidth() == (orientation == Configuration.ORIENTATION_PORTRAIT ? size.getWidth() : size.getHeight());
                LogUtil.d(TAG, "isSplitFromVertical=" + isSplitFromVertical);
                if (isSplitFromVertical) {
                    // The ratio is the window height as a percentage of maxValue, with bands
                    // (20,40], (40,60] and (60,80). For example, a root height of 1200 on a
                    // maxValue of 2400 gives 50, which is PORTRAIT_ONE_SECOND.
                    double ratio = (double) (((float) rootView.getHeight()) / maxValue * 100);
                    if (ratio > 20 && ratio <= 40) {
                        return ActivityWindowState.PORTRAIT_ONE_THIRD;
                    } else if (ratio > 40 && ratio <= 60) {
                        return ActivityWindowState.PORTRAIT_ONE_SECOND;
                    } else if (ratio > 60 && ratio < 80) {
                        return ActivityWindowState.PORTRAIT_TWO_THIRDS;
                    }
                } else {
                    // For a side-by-side split the width is compared with minValue instead. For
                    // example, 360 of 1080 gives 33.3, which is LANDSCAPE_ONE_THIRD.
                    double ratio = (double) (((float) rootView.getWidth()) / minValue * 100);
                    if (ratio > 20 && ratio <= 40) {
                        return ActivityWindowState.LANDSCAPE_ONE_THIRD;
                    } else if (ratio > 40 && ratio <= 60) {
                        return ActivityWindowState.LANDSCAPE_ONE_SECOND;
                    } else if (ratio > 60 && ratio < 80) {
                        return ActivityWindowState.LANDSCAPE_TWO_THIRDS;
                    }
                }
                // A ratio of 20 or less, or 80 or more, lands here as portrait full screen, even
                // in landscape.
                return ActivityWindowState.PORTRAIT_FULL_SCREEN;
            }
        }
    }

    /**
     * Returns null when reflection fails, so callers must handle null. The context must be
     * non-null, because getResources runs outside the try.
     */
    public static WindowConfiguration getWindowConfiguration(Context context) {
        WindowConfiguration windowConfiguration = null;
        Configuration configuration = context.getResources().getConfiguration();
        Class configurationClass = configuration.getClass();
        try {
            Field field = configurationClass.getField("windowConfiguration");
            field.setAccessible(true);
            windowConfiguration = (WindowConfiguration) field.get(configuration);
        } catch (Exception exception) {
            LogUtil.e(TAG, "getWindowConfiguration error: " + exception.getMessage());
        }
        return windowConfiguration;
    }

    public static void removeWindowFocusListener(final ViewTreeObserver treeObserver, final ViewTreeObserver.OnWindowFocusChangeListener windowFocusChangeListener) {
        if (treeObserver == null || !treeObserver.isAlive()) {
            LogUtil.d(TAG, "removeWindowFocusListener: tree observer is null.");
            return;
        }

        try {
            treeObserver.removeOnWindowFocusChangeListener(windowFocusChangeListener);
            LogUtil.d(TAG, "removeWindowFocusListener: remove");
        } catch (Exception e) {
            LogUtil.e(TAG, "removeWindowFocusListener error", e);
        }
    }

    /**
     * Only the exact values LEFT, TOP, RIGHT, BOTTOM and CENTER are accepted. A combined gravity
     * such as LEFT|TOP leaves the window's current animation untouched.
     */
    @SuppressLint("RtlHardcoded")
    public static void setWindowAnimation(final PopupWindow window, final int gravity) {
        if (window == null) {
            return;
        }

        if (gravity != Gravity.LEFT && gravity != Gravity.TOP && gravity != Gravity.RIGHT && gravity != Gravity.BOTTOM && gravity != Gravity.CENTER) {
            return;
        }

        if (gravity == Gravity.LEFT) {
            window.setAnimationStyle(R.style.PopWindowAnimation_FromLeft);
        } else if (gravity == Gravity.TOP) {
            window.setAnimationStyle(R.style.PopWindowAnimation_FromTop);
        }  else if (gravity == Gravity.RIGHT) {
            window.setAnimationStyle(R.style.PopWindowAnimation_FromRight);
        } else if (gravity == Gravity.BOTTOM) {
            window.setAnimationStyle(R.style.PopWindowAnimation_FromBottom);
        } else {
            window.setAnimationStyle(R.style.PopWindowAnimation_FromCenter);
        }
    }
}

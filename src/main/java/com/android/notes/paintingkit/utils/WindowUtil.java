/*
 * Works out how the current window sits on the screen, returned as an ActivityWindowState. A
 * window can be full-screen portrait or landscape, a fraction of the screen in split-screen, or
 * picture mode. Full screen is judged from the display rotation. A split-screen fraction is the
 * window's share of the physical display's long side. The class also reads the hidden
 * windowConfiguration field of the current Configuration through reflection.
 */
package com.android.notes.paintingkit.utils;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.app.Activity;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.android.notes.paintingkit.utils.PictureModeUtils;

import com.android.notes.utils.LogUtils2;

import java.lang.reflect.Field;

public abstract class WindowUtil {

    /**
     * The ONE_THIRD, ONE_SECOND and TWO_THIRDS values are produced only in multi-window mode. They
     * cover window shares of about 20–40%, 40–60% and 60–80% of the display's long side.
     */
    public enum ActivityWindowState {
        LANDSCAPE_ONE_THIRD, LANDSCAPE_ONE_SECOND, LANDSCAPE_TWO_THIRDS, LANDSCAPE_FULL_SCREEN,
        PORTRAIT_ONE_THIRD, PORTRAIT_ONE_SECOND, PORTRAIT_TWO_THIRDS, PORTRAIT_FULL_SCREEN,
        PICTURE_MODE
    }

    /**
     * A null context falls back to PORTRAIT_FULL_SCREEN. A context that is not an Activity has no
     * window mode to inspect, so only the screen's width and height are compared. A width equal to
     * the height counts as portrait.
     */
    public static ActivityWindowState getActivityWindowState(Context context) {
        if (context == null) {
            return ActivityWindowState.PORTRAIT_FULL_SCREEN;
        }
        if (!(context instanceof Activity)) {
            if (ScreenMetricsUtils.getScreenWidth(context) > ScreenMetricsUtils.getScreenHeight(context)) {
                return ActivityWindowState.LANDSCAPE_FULL_SCREEN;
            } else {
                return ActivityWindowState.PORTRAIT_FULL_SCREEN;
            }
        }
        Activity activity = (Activity) context;

        // Picture mode is checked before multi-window mode, so it wins even when the activity is
        // also split.
        if (PictureModeUtils.isPictureMode(activity)) {
            return ActivityWindowState.PICTURE_MODE;
        }

        if (!activity.isInMultiWindowMode()) {
            int orientation;

            // Only the rotation is used, not the device's natural orientation. Rotations 0 and 180
            // count as portrait, and 90, 270 or any unknown value counts as landscape.
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    orientation = ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                default:
                    orientation = ORIENTATION_LANDSCAPE;
                    break;
            }
            LogUtils2.i("WindowUtil", "orientation=" + orientation);
            if (orientation == ORIENTATION_PORTRAIT) {
                return ActivityWindowState.PORTRAIT_FULL_SCREEN;
            } else {
                return ActivityWindowState.LANDSCAPE_FULL_SCREEN;
            }
        } else {
            Rect appScreenBounds = new Rect();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point p = new Point();
            // getRealSize gives the whole physical display, including system decorations, so the
            // window can be compared against the full screen.
            display.getRealSize(p);
            appScreenBounds.set(0, 0, p.x, p.y);

            int maxWidth = Math.max(appScreenBounds.width(), appScreenBounds.height());
            int minWidth = Math.min(appScreenBounds.width(), appScreenBounds.height());
            int windowHeight = activity.getResources().getDisplayMetrics().heightPixels;
            int windowWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // A window as wide as the display's short side is split along the long side. Its
            // height is measured against the long side, e.g. on a 1080x2400 display a 1080x1200
            // window gives 50, which is PORTRAIT_ONE_SECOND.
            if (windowWidth == minWidth) {
                double proportion = (((float) windowHeight) / maxWidth) * 100;
                // Each band excludes its lower bound and includes its upper bound, except that the
                // top band stops below 80. A share at or under 20, or at or over 80, skips every
                // band and ends at the fallback return.
                if (proportion > 20 && proportion <= 40) {
                    return ActivityWindowState.PORTRAIT_ONE_THIRD;
                } else if (proportion > 40 && proportion <= 60) {
                    return ActivityWindowState.PORTRAIT_ONE_SECOND;
                } else if (proportion > 60 && proportion < 80) {
                    return ActivityWindowState.PORTRAIT_TWO_THIRDS;
                }
            } else {
                // The window is narrower than the short side, so its width is measured against the
                // long side. For example, 800 / 2400 gives 33.3, which is LANDSCAPE_ONE_THIRD.
                double proportion = (((float) windowWidth) / maxWidth) * 100;
                if (proportion > 20 && proportion <= 40) {
                    return ActivityWindowState.LANDSCAPE_ONE_THIRD;
                } else if (proportion > 40 && proportion <= 60) {
                    return ActivityWindowState.LANDSCAPE_ONE_SECOND;
                } else if (proportion > 60 && proportion < 80) {
                    return ActivityWindowState.LANDSCAPE_TWO_THIRDS;
                }
            }
        }

        // Reached by a multi-window share outside every band. In that case the result is portrait
        // full screen even when the window is landscape.
        return ActivityWindowState.PORTRAIT_FULL_SCREEN;
    }

    /**
     * Returns null when the field is absent or the read fails for any reason. The error is only
     * logged, so callers must handle null. getField finds public fields only.
     */
    public static WindowConfiguration getWindowConfiguration(Context mContext) {
        WindowConfiguration windowConfiguration = null;
        Configuration configuration = mContext.getResources().getConfiguration();
        try {
            Class<? extends Configuration> clz = configuration.getClass();
            Field field = clz.getField("windowConfiguration");
            field.setAccessible(true);
            windowConfiguration = (WindowConfiguration) field.get(configuration);
        } catch (Exception e) {
            LogUtils2.e("WindowUtil", "getWindowConfiguration error: " + e.getMessage());
        }
        return windowConfiguration;
    }
}

/*
 * Classifies a context's current window as an ActivityWindowState: full screen by orientation, a
 * split-screen share of one third, one half or two thirds, or PICTURE_MODE for freeform. The
 * internal method works this out from freeform status, display rotation, the multi-window flag and
 * the decor view size. The public method then adapts the result to the device type reported by
 * DeviceUtil.
 */
package com.vivo.penengine.toolpicker.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import com.vivo.penengine.common.util.Constants;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;

public class WindowUtil {
    private static final String  TAG = "WindowUtil";

    /**
     * Pads get the raw state, and so do fold devices when justSensitiveToFolding is true. On other
     * devices every portrait state collapses to PICTURE_MODE while landscape states pass through.
     * For example, PORTRAIT_ONE_SECOND becomes PICTURE_MODE, but LANDSCAPE_ONE_SECOND is returned
     * unchanged.
     */
    public static ActivityWindowState determineCurrentActivityWindowState(Context context,
            boolean justSensitiveToFolding)
    {
        ActivityWindowState state = determineCurrentActivityWindowStateInternal(context);
        if (DeviceUtil.isPadDevice) return state;

        if (DeviceUtil.isFoldDevice && justSensitiveToFolding) return state;

        if (state == ActivityWindowState.PORTRAIT_FULL_SCREEN ||
                state == ActivityWindowState.PORTRAIT_ONE_THIRD ||
                state == ActivityWindowState.PORTRAIT_ONE_SECOND ||
                state == ActivityWindowState.PORTRAIT_TWO_THIRDS ||
                state == ActivityWindowState.PICTURE_MODE)
        {
            return ActivityWindowState.PICTURE_MODE;
        }

        return state;
    }

    private static ActivityWindowState determineCurrentActivityWindowStateInternal(Context context) {
        // A null context counts as portrait full screen. A non-activity context has no freeform or
        // split check, so its width versus height alone decides, and a square context counts as
        // portrait.
        if (context == null) {
            return ActivityWindowState.PORTRAIT_FULL_SCREEN;
        }
        if (!(context instanceof Activity)) {
            if (DisplayUtil.getContextWidth(context) > DisplayUtil.getContextHeight(context)) {
                return ActivityWindowState.LANDSCAPE_FULL_SCREEN;
            }
            return ActivityWindowState.PORTRAIT_FULL_SCREEN;
        }
        Activity activity = (Activity) context;
        // A freeform window is reported before orientation or split size is checked.
        if (FreeFormUtil.isWindowModeFreeForm(activity)) {
            return ActivityWindowState.PICTURE_MODE;
        }
        //获取activity的真实方向
        int orientation;
        int display_rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotations of 90 and 270 mean landscape; any other rotation means portrait.
        switch (display_rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270: {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                break;
            }
            default: {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        LogUtil.d(TAG, "orientation=" + orientation);

        // Outside multi-window mode, orientation alone decides the state.
        if (!activity.isInMultiWindowMode()) {
            return orientation == Configuration.ORIENTATION_PORTRAIT ?
                    ActivityWindowState.PORTRAIT_FULL_SCREEN :
                    ActivityWindowState.LANDSCAPE_FULL_SCREEN;
        }

        Size currentScreenSize = DisplayUtil.getRealScreenSize(context);
        View rootView = activity.getWindow().getDecorView();

        // The reference edges swap with orientation: in portrait the screen height is the
        // reference for the height share and the screen width for the width share, and in
        // landscape the reverse.
        int splitFromHeight = orientation == Configuration.ORIENTATION_PORTRAIT ?
                currentScreenSize.getHeight() : currentScreenSize.getWidth();
        int splitFromWidth = orientation == Configuration.ORIENTATION_PORTRAIT ?
                currentScreenSize.getWidth() : currentScreenSize.getHeight();
        boolean isSplitFromVertical = false;
        // If the decor view is exactly as wide as the reference width, the height share is
        // measured; otherwise the width share is.
        if (rootView.getWidth() == (orientation == Configuration.ORIENTATION_PORTRAIT ?
                currentScreenSize.getWidth() : currentScreenSize.getHeight()))
        {
            isSplitFromVertical = true;
        }

        LogUtil.d(TAG, "isSplitFromVertical=" + isSplitFromVertical);

        if (isSplitFromVertical) {
            // The float cast stops the ratio from truncating to 0. A 1200 px tall window against a
            // 2400 px reference gives 50, which is PORTRAIT_ONE_SECOND, and 800 px gives about
            // 33.3, which is PORTRAIT_ONE_THIRD. A zero reference gives infinity or NaN, which
            // matches no band.
            float screenProportion = (float) rootView.getHeight() / splitFromHeight * 100;
            if (screenProportion > 20f && screenProportion <= 40f) {
                return ActivityWindowState.PORTRAIT_ONE_THIRD;
            }
            if (screenProportion > 40f && screenProportion <= 60f) {
                return ActivityWindowState.PORTRAIT_ONE_SECOND;
            }
            // The bands are (20,40], (40,60] and (60,80); a share of 20 or less, or 80 or more,
            // matches none of them.
            if (screenProportion > 60f && screenProportion < 80f) {
                return ActivityWindowState.PORTRAIT_TWO_THIRDS;
            }
        } else {
            float screenProportion = (float) rootView.getWidth() / splitFromWidth * 100;
            if (screenProportion > 20f && screenProportion <= 40f) {
                return ActivityWindowState.LANDSCAPE_ONE_THIRD;
            }
            if (screenProportion > 40f && screenProportion <= 60f) {
                return ActivityWindowState.LANDSCAPE_ONE_SECOND;
            }
            if (screenProportion > 60f && screenProportion < 80f) {
                return ActivityWindowState.LANDSCAPE_TWO_THIRDS;
            }
        }

        // Every unmatched share ends here, including shares measured in the landscape branch, so
        // all of them report PORTRAIT_FULL_SCREEN.
        return ActivityWindowState.PORTRAIT_FULL_SCREEN;
    }

    /**
     * PICTURE_MODE covers freeform windows and, on devices other than pads and folds, every
     * portrait state.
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
        PICTURE_MODE,
    }
}

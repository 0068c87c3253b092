package com.android.notes.paintingkit.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Pair;

import com.vivo.penengine.easypicker.helper.EasyPickerUtils;

/**
 * Window modes the painting kit adapts to: picture-in-picture and the small free-form window.
 */
public final class PictureModeUtils {
    private PictureModeUtils() {
    }

    public static boolean isPictureMode(Activity activity) {
        return activity != null && activity.isInPictureInPictureMode();
    }

    /** Whether the app runs in a free-form window (the window configuration says so). */
    public static boolean isInFreeform(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.toString().contains("mWindowingMode=freeform");
    }

    /**
     * The free-form window's bounds on screen and its scale, or null outside free form.
     */
    public static Pair<Rect, Float> getFreeformInfo(Context context) {
        if (!isInFreeform(context)) {
            return null;
        }
        Rect bounds = EasyPickerUtils.getFocusWindowBound(android.view.Display.DEFAULT_DISPLAY);
        if (bounds == null) {
            return null;
        }
        return new Pair<>(bounds, 1.0f);
    }

    /** The scale the window is drawn at; 1 outside a scaled free-form window. */
    public static float getScale(ActivityManager activityManager) {
        return 1.0f;
    }
}

package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * The environment the dialogs adapt to: the style family of the system, wide (fold, pad) layouts,
 * split screen and the IME animation. This build runs the plain (Fos) style on every device.
 */
final class DialogEnvUtils {
    private static boolean initialized;

    private DialogEnvUtils() {
    }

    static void init() {
        initialized = true;
    }

    static boolean isVigourStyle() {
        return false;
    }

    static boolean isVosStyle(Context context) {
        return false;
    }

    static boolean isFos15Style(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    static boolean isGlobalThemeEnabled(Context context) {
        return false;
    }

    static boolean isUiModeAdaptEnabled() {
        return true;
    }

    /** A layout at least 600dp wide (unfolded phone, pad). */
    static boolean isWideLayoutSupported(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    static boolean isPadWideLayout(Context context) {
        Configuration c = context.getResources().getConfiguration();
        return c.smallestScreenWidthDp >= 600 && c.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    static boolean isSplitMode(Context context) {
        return context instanceof android.app.Activity && ((android.app.Activity) context).isInMultiWindowMode();
    }

    static boolean isBottomTouchGuarded(Context context) {
        return false;
    }

    static boolean isImeAnimationDisabled(Context context) {
        return false;
    }

    static boolean isImeAnimationExcluded(Context context) {
        return false;
    }

    static boolean shouldNotifyShown() {
        return initialized;
    }
}

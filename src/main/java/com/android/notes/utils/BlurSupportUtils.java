package com.android.notes.utils;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Whether bars are drawn over a blurred background: only when the system supports window blur
 * (the application reports this at start).
 */
public class BlurSupportUtils {
    private static volatile boolean sSystemSupportBlur;

    public static void setSystemSupportBlur(boolean supported) {
        sSystemSupportBlur = supported;
    }

    public static boolean isBlurSupported() {
        return sSystemSupportBlur;
    }

    public static boolean isSupported() {
        return sSystemSupportBlur;
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        // Blur support does not change with the configuration.
    }

    public static void refresh() {
    }

    /**
     * How far the list has scrolled from its top, in px; the blur under a bar follows it.
     */
    public static int getScrollDistance(RecyclerView recyclerView, View header) {
        return recyclerView == null ? 0 : recyclerView.computeVerticalScrollOffset();
    }

    public static int getBlurOffset(RecyclerView recyclerView, View header) {
        return getScrollDistance(recyclerView, header);
    }
}

package com.torviria.core.utils;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/** Stand-in for the widget SDK's debug marker: marks a widget with its library version while debugging. */
public class TorviRiaDebugUtils {

    private static final Map<View, String> MARKERS = new WeakHashMap<>();

    public static void setTorviRiaDebugUtils(View view, String version) {
        setTorviRiaDebugUtils(view, VLogUtils.sIsDebugOn, version);
    }

    public static void setTorviRiaDebugUtils(View view, boolean debug, String version) {
        if (view != null && debug) {
            MARKERS.put(view, view.getClass().getSimpleName() + "_" + version);
        }
    }
}

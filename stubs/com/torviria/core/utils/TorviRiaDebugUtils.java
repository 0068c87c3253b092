package com.torviria.core.utils;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/** Stand-in for the widget SDK's debug marker: tags a widget with its library version while debugging. */
public class TorviRiaDebugUtils {
    private static final Map<View, String> MARKS = new WeakHashMap<>();

    public static void setTorviRiaDebugUtils(View view, String version) {
        setTorviRiaDebugUtils(view, VLogUtils.sIsDebugOn, version);
    }

    public static void setTorviRiaDebugUtils(View view, boolean debug, String version) {
        if (view != null && debug) {
            synchronized (MARKS) {
                MARKS.put(view, view.getClass().getSimpleName() + "_" + version);
            }
        }
    }
}

package com.torviria.core.utils;

import android.view.View;

/** Stand-in for the widget SDK's debug marker: tags a widget with its library version while debugging. */
public class TorviRiaDebugUtils {

    public static void setTorviRiaDebugUtils(View view, String version) {
        setTorviRiaDebugUtils(view, VLogUtils.sIsDebugOn, version);
    }

    public static void setTorviRiaDebugUtils(View view, boolean debug, String version) {
        if (view != null && debug) {
            view.setTag(android.R.id.text1, view.getClass().getSimpleName() + "_" + version);
        }
    }
}

package com.vivo.upgradelibrary.common.utils;

import android.os.Build;

/**
 * Stand-in for the upgrade SDK's model reader for older devices: the platform's model name.
 */
public final class PropertyUtils2 {
    private PropertyUtils2() {
    }

    public static String getModel() {
        return Build.MODEL;
    }
}

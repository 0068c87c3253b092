package com.torviria.core.utils;

import android.graphics.Color;

/** Stand-in for the widget SDK's colour helper. */
public class VColorUtils {

    /** The grey level (0-255) of a colour, by the usual luma weights. */
    public static float getColorGray(int color) {
        return Color.red(color) * 0.299f + Color.green(color) * 0.587f + Color.blue(color) * 0.114f;
    }
}

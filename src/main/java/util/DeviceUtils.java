package util;

import android.content.res.Resources;

/**
 * Device kind for the responsive library: a pad is a screen whose smallest width is 600dp or more.
 */
public class DeviceUtils {

    public static boolean isPad() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}

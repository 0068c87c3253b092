package android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Stand-in for the vendor's device-information extension: the device type follows the screen
 * (a smallest width of 600dp or more is a "tablet", else a "phone"); an ordinary phone has no
 * camera notch ("ear"), so its height is 0.
 */
public class FtDeviceInfo {

    public static String getDeviceType() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public static int getEarHeight(Context context) {
        return 0;
    }
}

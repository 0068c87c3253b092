package platform;

import android.content.res.Resources;
import android.os.Build;

/**
 * Stand-in for the vendor platform's device description: a device whose smallest screen width is
 * 600dp or more is a tablet ("pad"); its name is the platform model name.
 */
public final class DeviceInfo {
    public static final boolean isPad = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    public static final String deviceName = Build.MODEL;

    private DeviceInfo() {
    }
}

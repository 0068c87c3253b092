package deviceinfo;

import android.os.Build;

/**
 * The model name of this device, as saved with a note's versions and compared with theirs.
 */
public class DeviceModelUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}

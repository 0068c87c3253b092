package sizebased;

import android.util.SparseArray;

import com.vivo.responsivecore.DeviceInfo2;

import priority.PriorityDelegate;

/**
 * The split configurations of a side layout by size level (2, 4, 8), for the device it was set up
 * for; a device is known by its type, orientation and responsive state.
 */
public class DeviceKeys {

    private final SparseArray<PriorityDelegate> configs = new SparseArray<>();
    private String deviceKey;

    public static String getDeviceKey(DeviceInfo2 deviceInfo) {
        if (deviceInfo == null) {
            return "";
        }
        return deviceInfo.getDeviceType() + "_" + deviceInfo.getOrientation() + "_" + deviceInfo.getResponsiveState();
    }

    public PriorityDelegate getPriorityConfig(int sizeLevel) {
        return configs.get(sizeLevel);
    }

    public void putPriorityConfig(int sizeLevel, PriorityDelegate config) {
        configs.put(sizeLevel, config);
    }

    /** Records the device; true when it differs from the one set up before. */
    public boolean setupTargetDevice(DeviceInfo2 deviceInfo) {
        String key = getDeviceKey(deviceInfo);
        if (key.equals(deviceKey)) {
            return false;
        }
        deviceKey = key;
        return true;
    }
}

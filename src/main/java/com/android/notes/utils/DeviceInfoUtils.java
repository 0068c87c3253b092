package com.android.notes.utils;

import android.os.FtBuild;
import android.text.TextUtils;

/**
 * The system's ROM and OS versions as numbers (0 when the system does not name them).
 */
public class DeviceInfoUtils {

    public static float getRomVersion() {
        return FtBuild.getRomVersion();
    }

    public static float getOsVersion() {
        String version = FtBuild.getOsVersion();
        if (TextUtils.isEmpty(version)) {
            return 0f;
        }
        try {
            return Float.parseFloat(version);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}

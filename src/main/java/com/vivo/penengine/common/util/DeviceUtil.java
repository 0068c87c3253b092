/*
 * Classifies the device once, when the class loads, and answers whether it supports a stylus. The
 * static flags come from the reported device type string, and isStylusSupported combines the
 * tablet flag with a product-name exclusion list.
 */
package com.vivo.penengine.common.util;

import android.util.FtDeviceInfo;

import java.util.Arrays;
import java.util.List;

public class DeviceUtil {
    private static final List<String> UNSUPPORTED_STYLUS_DEVICE_LIST = Arrays.asList("DPD2424", "DPD2605", "DPD2644");
    public static boolean isPhoneDevice;
    public static boolean isFlipDevice;
    public static boolean isPadDevice;
    public static boolean isFoldDevice;

    static {
        // A type string that matches none of the four labels leaves every flag false.
        isPhoneDevice = "phone".equals(FtDeviceInfo.getDeviceType());
        isFlipDevice = "flip".equals(FtDeviceInfo.getDeviceType());
        isPadDevice = "tablet".equals(FtDeviceInfo.getDeviceType());
        isFoldDevice = "foldable".equals(FtDeviceInfo.getDeviceType());

    }

    public static boolean isStylusSupported() {
        String deviceName = SystemPropertiesUtils.getProductName();
        // A tablet whose product name is in the list returns false, and any device that is not a
        // tablet returns false whatever its name.
        return isPadDevice && !UNSUPPORTED_STYLUS_DEVICE_LIST.contains(deviceName);
    }
}

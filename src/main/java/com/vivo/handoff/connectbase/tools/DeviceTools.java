/*
 * Static helpers about the local device. They define type codes 240–245, convert discovery
 * device-type numbers into those codes, cache the local type worked out from DeviceInfo.isPad,
 * return the device name, and report whether the screen is interactive.
 */
package com.vivo.handoff.connectbase.tools;

import android.content.Context;
import android.os.PowerManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import platform.DeviceInfo;

public final class DeviceTools {
    public static final int DEVICE_PAD = 242;
    public static final int DEVICE_PC = 245;
    public static final int DEVICE_PHONE = 241;
    public static final int DEVICE_PRINTER = 244;
    public static final int DEVICE_SMART = 243;
    public static final int DEVICE_UNKNOW = 240;
    /**
     * Starts at DEVICE_UNKNOW and is set on the first getDeviceType call; it is public and can be
     * overwritten.
     */
    public static int deviceType = DEVICE_UNKNOW;

    /**
     * Source retention: the annotation is dropped after compilation and only marks int values
     * meant to be these codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }

    /**
     * Returns 1 for a pad and 0 otherwise; fed into transforConnBaseDeviceType, these give
     * DEVICE_PAD (242) and DEVICE_PHONE (241).
     */
    public static int getConnBaseDeviceType() {
        return DeviceInfo.isPad ? 1 : 0;
    }

    public static String getDeviceName() {
        return DeviceInfo.deviceName;
    }

    public static int getDeviceType() {
        // DEVICE_UNKNOW means not yet resolved. After the first call the value is cached.
        if (deviceType == DEVICE_UNKNOW) {
            deviceType = DeviceInfo.isPad ? DEVICE_PAD : DEVICE_PHONE;
        }
        return deviceType;
    }

    public static boolean isScreenOn(Context context) {
        if (context != null) {
            // A null context gives false; otherwise the answer is PowerManager.isInteractive.
            return ((PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE)).isInteractive();
        }
        return false;
    }

    /**
     * Mapping: 0→241, 1→242, 2→243, 3→244, 4→245; any other value, for example 7, gives
     * DEVICE_UNKNOW (240).
     */
    public static int transforConnBaseDeviceType(@com.vivo.connect.discovery.DeviceType int i) {
        if (i == 0) {
            return DEVICE_PHONE;
        }
        if (i == 1) {
            return DEVICE_PAD;
        }
        if (i != 2) {
            return i != 3 ? i != 4 ? DEVICE_UNKNOW : DEVICE_PC : DEVICE_PRINTER;
        }
        return DEVICE_SMART;
    }
}

/*
 * Holds the SDK version string and its numeric form, and logs them with a build fingerprint at
 * debug level.
 */
package com.vivo.vsync.sdk;

/**
 * 版本
 *
 */
public class Version {
    private static final String TAG = "Version";
    public static final String VERSION = "1.2.3.2";
    public static final int FUNCTION_CODE = 1232;

    public Version() {

    }

    public void logcat() {
        LinkLogger.d(TAG, "VSync version:" + VERSION + " g26cf53d99"
                + "\nBUILD_FINGER_PRINT:" + "os:windows 10 hostname:buildhost.example buildDate:2025_01_07_10_54_01");
    }
}

package com.vivo.connect;

/**
 * Automatic generated constant class
 */
public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.vivo.connect";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "sdk";
    public static final int VERSION_CODE = 10920;
    public static final String VERSION_NAME = "1.0.9.20";
    public static final String LIBRARY_PACKAGE_NAME = "com.vivo.connect";
    public static final boolean DEBUG;
    public static final String BUILD_TIME = "2025-12-17 17:18";

    static {
        DEBUG = true;
    }
}

package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the advertising-identifier SDK. An ordinary phone has no identifier service:
 * InitSdk answers 1 (device not supported) and never calls the listener.
 */
public class MdidSdkHelper {

    private static final int DEVICE_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean debug, IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }
}

package com.android.notes.utils;

import android.os.Bundle;

/**
 * The network state and request identifiers under this name: each call goes to
 * {@link NetworkHelper}.
 */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /** 1 for Wi-Fi, 2 for cellular, -1 without a usable network. */
    public int getNetworkType() {
        return NetworkHelper.getInstance().getNetworkType();
    }

    /** Puts the device and app identifiers a web page's cookies carry into the bundle. */
    public void addCookieParams(Bundle bundle) {
        NetworkHelper.getInstance().fillReportBundle(bundle);
    }
}

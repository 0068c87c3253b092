/*
 * Reports the active network's state from its capabilities. capabilities() fetches them for a
 * context, getNetworkType maps them to a legacy ConnectivityManager type for the application
 * context, and isNetworkConnected only asks whether the network offers internet.
 */
package com.android.notes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * The current network: its transport type, or -1 when there is none.
 */
public class NetworkUtils {
    public static final int TYPE_NONE = -1;

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // A missing context or connectivity service yields null, which both callers read as no
        // network.
        return cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    /**
     * ConnectivityManager.TYPE_WIFI or TYPE_MOBILE (TYPE_ETHERNET for a wired link), -1 offline.
     */
    public static int getNetworkType() {
        NetworkCapabilities caps = capabilities(ApplicationUtils.getApplication());
        // A network without the internet capability counts as none, so both methods agree on what
        // offline means.
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return TYPE_NONE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return ConnectivityManager.TYPE_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return ConnectivityManager.TYPE_MOBILE;
        }
        // Every other transport that offers internet, Bluetooth or VPN included, is reported as
        // TYPE_ETHERNET.
        return ConnectivityManager.TYPE_ETHERNET;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}

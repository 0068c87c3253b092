/*
 * Reports whether the active network declares internet capability. A null context, a missing
 * service, no active network or no capabilities all give false.
 */
package com.vivo.penengine.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Network state for the engine's online features (formula, spell check, beautify fonts).
 */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
        // NET_CAPABILITY_INTERNET means the network is set up to reach the internet, not that
        // reachability was confirmed.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}

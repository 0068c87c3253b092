/*
 * Picks one legacy ConnectivityManager type for the active network by testing its transports in a
 * fixed order. It returns -1 when the application context, the connectivity service, the active
 * network or its capabilities are missing.
 */
package com.android.notes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * The kind of network the app is connected by: a ConnectivityManager type (TYPE_WIFI,
 * TYPE_MOBILE, TYPE_ETHERNET ...) or -1 without a connection.
 */
public class NetworkTypeUtils {

    public static int getNetworkType() {
        Context context = ApplicationUtils.getApplication();
        ConnectivityManager manager = context == null ? null : context.getSystemService(ConnectivityManager.class);
        if (manager == null) {
            return -1;
        }
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return -1;
        }
        // The order settles a network with several transports: Wi-Fi wins over cellular, then
        // ethernet, then Bluetooth.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return ConnectivityManager.TYPE_WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return ConnectivityManager.TYPE_MOBILE;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return ConnectivityManager.TYPE_ETHERNET;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return ConnectivityManager.TYPE_BLUETOOTH;
        }
        // Any other transport falls through to TYPE_VPN, and the network's internet capability is
        // never checked here.
        return ConnectivityManager.TYPE_VPN;
    }
}

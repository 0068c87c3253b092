package com.android.notes.utils;

/**
 * The network state the editor last read: -1 without a connection, else the connection's type.
 */
public final class NetworkStateHelper {
    private static volatile int sNetworkType = -1;

    private NetworkStateHelper() {
    }

    /** Reads the connection again. */
    public static void refresh() {
        sNetworkType = NetworkTypeUtils.getNetworkType();
    }

    public static boolean isConnected() {
        return sNetworkType != -1;
    }
}

package com.vivo.vdfs.sdk;

import android.content.Context;

/**
 * Stand-in for the distributed-device SDK's entry point. The vendor's service app is absent, so
 * connecting never succeeds (as with a service that cannot be bound: no callback) and there is
 * no device manager.
 */
public class DistributedSDKHelper {

    private static final DistributedSDKHelper INSTANCE = new DistributedSDKHelper();

    public static DistributedSDKHelper getInstance() {
        return INSTANCE;
    }

    public void connectService(Context context, IConnectListener listener) {
    }

    public void disConnectService(Context context, IConnectListener listener) {
    }

    /** Null while not connected to the service. */
    public DistributedDeviceManager getDistributedDeviceManager() {
        return null;
    }
}

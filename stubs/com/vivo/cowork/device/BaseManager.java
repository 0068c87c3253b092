package com.vivo.cowork.device;

import android.os.IBinder;

/**
 * Stand-in for the distributed-device SDK's base of its managers: each talks to the service
 * through the binder it is given, keeps its listeners across reconnections and is released with
 * the link. A manager with nothing of that kind leaves these as they are.
 */
public abstract class BaseManager {

    public void updateBinder(IBinder binder) {
    }

    public void release() {
    }

    public void registerAllListeners(int businessId) {
    }

    public void unregisterAllListeners(int businessId) {
    }

    public void registerAllListeners(String pkgName) {
    }

    public void unregisterAllListeners(String pkgName) {
    }
}

package com.vivo.cowork.device;

import android.os.IBinder;

import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.sdk.BusinessInfo;

/**
 * Stand-in for the distributed-device SDK's device manager (the devices around, found by the service). It keeps the binder the service handed out;
 * without the service (not on an ordinary device) it has nothing to forward to.
 */
public class DeviceManager extends BaseManager {
    private static volatile DeviceManager singleton;
    private IBinder binder;

    public static DeviceManager getInstance() {
        synchronized (DeviceManager.class) {
            if (singleton == null) {
                singleton = new DeviceManager();
            }
        }
        return singleton;
    }

    public static DeviceManager getInstance(IBinder binder) {
        DeviceManager manager = getInstance();
        manager.updateBinder(binder);
        return manager;
    }

    @Override
    public void updateBinder(IBinder binder) {
        if (binder != null) {
            this.binder = binder;
        }
    }

    @Override
    public void release() {
        singleton = null;
        binder = null;
    }

    /** Asks the service to look for the business's devices again. */
    public void forceDiscovery(BusinessInfo businessInfo) {
    }
}

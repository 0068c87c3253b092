package com.vivo.cowork.servicemanager;

import android.os.IBinder;

import com.vivo.cowork.device.BaseManager;

/**
 * Stand-in for the distributed-device SDK's service manager (services offered to other devices). It keeps the binder the service handed out;
 * without the service (not on an ordinary device) it has nothing to forward to.
 */
public class VdfsServiceManager extends BaseManager {
    private static volatile VdfsServiceManager singleton;
    private IBinder binder;

    public static VdfsServiceManager getInstance() {
        synchronized (VdfsServiceManager.class) {
            if (singleton == null) {
                singleton = new VdfsServiceManager();
            }
        }
        return singleton;
    }

    public static VdfsServiceManager getInstance(IBinder binder) {
        VdfsServiceManager manager = getInstance();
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
}

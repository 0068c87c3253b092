package com.vivo.cowork.distributed.data;

import android.os.IBinder;

import com.vivo.cowork.device.BaseManager;

/**
 * Stand-in for the distributed-device SDK's instant-data manager (short messages between devices). It keeps the binder the service handed out;
 * without the service (not on an ordinary device) it has nothing to forward to.
 */
public class DistributedInsDataManager extends BaseManager {
    private static volatile DistributedInsDataManager singleton;
    private IBinder binder;

    public static DistributedInsDataManager getInstance() {
        synchronized (DistributedInsDataManager.class) {
            if (singleton == null) {
                singleton = new DistributedInsDataManager();
            }
        }
        return singleton;
    }

    public static DistributedInsDataManager getInstance(IBinder binder) {
        DistributedInsDataManager manager = getInstance();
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

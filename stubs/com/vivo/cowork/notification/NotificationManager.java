package com.vivo.cowork.notification;

import android.os.IBinder;

import com.vivo.cowork.device.BaseManager;

/**
 * Stand-in for the distributed-device SDK's notification manager (notifications shown on another device). It keeps the binder the service handed out;
 * without the service (not on an ordinary device) it has nothing to forward to.
 */
public class NotificationManager extends BaseManager {
    private static volatile NotificationManager singleton;
    private IBinder binder;

    public static NotificationManager getInstance() {
        synchronized (NotificationManager.class) {
            if (singleton == null) {
                singleton = new NotificationManager();
            }
        }
        return singleton;
    }

    public static NotificationManager getInstance(IBinder binder) {
        NotificationManager manager = getInstance();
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

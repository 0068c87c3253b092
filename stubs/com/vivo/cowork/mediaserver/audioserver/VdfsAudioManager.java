package com.vivo.cowork.mediaserver.audioserver;

import android.os.IBinder;

import com.vivo.cowork.device.BaseManager;

/**
 * Stand-in for the distributed-device SDK's audio manager (audio routed to another device). It keeps the binder the service handed out;
 * without the service (not on an ordinary device) it has nothing to forward to.
 */
public class VdfsAudioManager extends BaseManager {
    private static volatile VdfsAudioManager singleton;
    private IBinder binder;

    public static VdfsAudioManager getInstance() {
        synchronized (VdfsAudioManager.class) {
            if (singleton == null) {
                singleton = new VdfsAudioManager();
            }
        }
        return singleton;
    }

    public static VdfsAudioManager getInstance(IBinder binder) {
        VdfsAudioManager manager = getInstance();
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

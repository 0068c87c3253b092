/*
 * Holds the per-process state of the app's logged-in hand-off link as a replaceable singleton.
 * init creates the instance with the service manager, and release clears it. Between those calls
 * other code stores the agreement type, one online listener per app id and the WiFi P2P control
 * here. getInstance returns null before init and after release, so callers need isInited or a null
 * check.
 */
package com.vivo.handoff.appsdk.device.io;

import com.vivo.handoff.IServiceManager;
import com.vivo.handoff.appsdk.listener.AppOnlineListener;
import com.vivo.handoff.connectbase.connect.device.IDeviceControl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-process state of the app's hand-off link once the hand-off service is logged in: the
 * service, the agreement type, the online listeners by app id and the control of the WiFi P2P
 * link, when one is set up.
 */
public final class HandOffAppManager {
    private static volatile HandOffAppManager sInstance;

    private final IServiceManager mServiceManager;
    /**
     * A ConcurrentHashMap, so adds from different threads are safe. A second listener for the same
     * app id replaces the first.
     */
    private final Map<String, AppOnlineListener> mAppOnlineListeners = new ConcurrentHashMap<>();
    private volatile int mAgreementType;
    private volatile IDeviceControl mWiFip2pControl;

    private HandOffAppManager(IServiceManager serviceManager) {
        mServiceManager = serviceManager;
    }

    /**
     * Each init replaces any earlier instance, dropping its listeners and control without
     * releasing them.
     */
    public static synchronized void init(IServiceManager serviceManager) {
        sInstance = new HandOffAppManager(serviceManager);
    }

    public static boolean isInited() {
        return sInstance != null;
    }

    public static HandOffAppManager getInstance() {
        return sInstance;
    }

    public IServiceManager getServiceManager() {
        return mServiceManager;
    }

    public void setAgreementType(int agreementType) {
        mAgreementType = agreementType;
    }

    public int getAgreementType() {
        return mAgreementType;
    }

    public void addAppOnlineListener(String appId, AppOnlineListener listener) {
        // A null app id or listener is ignored rather than stored.
        if (appId != null && listener != null) {
            mAppOnlineListeners.put(appId, listener);
        }
    }

    public IDeviceControl getWiFip2pControl() {
        return mWiFip2pControl;
    }

    public void setWiFip2pControl(IDeviceControl control) {
        mWiFip2pControl = control;
    }

    /**
     * The singleton is cleared only when it is still this object, so releasing an old instance
     * after a newer init leaves the newer one in place. The lock is the class, the same one the
     * synchronized static init takes.
     */
    public void release() {
        mAppOnlineListeners.clear();
        mWiFip2pControl = null;
        synchronized (HandOffAppManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}

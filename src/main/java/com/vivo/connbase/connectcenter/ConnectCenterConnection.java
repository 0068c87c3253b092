/*
 * Binds to a remote service in another package and keeps the resulting binder proxies in static
 * fields so callers can reach that service later. One lazily created instance runs bind, which
 * picks one of two service components based on the system-app flag, starts binding, and waits up
 * to one second on a latch. onServiceConnected or onServiceDisconnected releases that latch.
 * getConnectCenterService returns the cached client, falling back to a helper lookup, registers
 * the cowork observer, and replays any scan that triggerStartScanByType queued. Disconnection,
 * binder death and unbind reset the connection flags so a later bind can begin again.
 */
package com.vivo.connbase.connectcenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;
import com.vivo.connbase.IClient;
import com.vivo.connect.ConnectBase;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectCenterConnection implements ServiceConnection {

    public static final String TAG = "ConnectCenterConnection";

    /**
     * These are static, so every instance of the class shares them.
     */
    private static IClient sClient;
    private static IBinder sBinder;
    /**
     * This is an instance field despite its prefix. It is true once a client proxy is attached,
     * and while it is true bind does nothing and returns true.
     */
    private boolean sIsInitialized;
    /**
     * Guards against overlapping bind calls, and bind resets it before returning on every path
     * except the early refusals.
     */
    private boolean mIsBinding;
    /**
     * The connection callbacks count this down and then replace it, so each bind waits on a fresh
     * latch.
     */
    private CountDownLatch mLatch = new CountDownLatch(1);
    private final WeakReference<Context> mContextWeakReference;
    private IConnCoworkObserver mCoworkObserver;
    /**
     * triggerStartScanByType sets this, and it is cleared after a replay succeeds or when the
     * binder dies.
     */
    private final AtomicBoolean mNeedRetry = new AtomicBoolean(false);
    /**
     * Time of the last observer registration, used for the 3000 ms debounce in
     * getConnectCenterService.
     */
    private long lastSetMillis  = 0L;
    private String mRetryDeviceType;
    private Bundle mRetryBundle;
    private IVResultCallback mRetryResultCallback;
    private boolean mIsSystemApp;
    private IConnectCenterObserver mConnectCenterObserver;
    private static volatile ConnectCenterConnection sInstance;
    private static IConnCenterClient sConnCenterClient;

    /**
     * Double-checked locking on a volatile field, so only the first call's context is used to
     * build the instance.
     */
    public static ConnectCenterConnection getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ConnectCenterConnection.class) {
                if (sInstance == null) {
                    sInstance = new ConnectCenterConnection(context);
                }
            }
        }
        return sInstance;
    }

    private boolean isContextValid() {
      return this.mContextWeakReference != null && this.mContextWeakReference.get() != null;
    }
    /**
     * Unbinds, then drops the singleton so the next getInstance creates a new one.
     */
    public static void release() {
        if (sInstance != null) {
            sInstance.unbind();
            sInstance = null;
        }
    }


    public ConnectCenterConnection(Context context) {
        // Holding only a weak reference to the application context keeps the singleton from
        // pinning a short-lived context such as an activity.
        Context applicationContext = context.getApplicationContext();
        mContextWeakReference = new WeakReference<>(applicationContext);
    }

    /**
     * If the cowork service is null, the flag stays set and the request waits for a later call,
     * although the log line below still reports a retry.
     */
    private void retryFailedRequest() {
        // 读取标志位，首先判断是否需要重试
        if (mNeedRetry.get() == false) {
            return;
        }

        // 在service connected的情况下，重新发起扫描
        if (sClient != null) {
            try {
                IConnCoworkService connCoworkService = sClient.getConnCoworkService();
                if (connCoworkService != null) {
                    connCoworkService.startScanByType(mRetryDeviceType, mRetryBundle, mRetryResultCallback);
                    mNeedRetry.set(false);
                }
                LogUtil.i(TAG, "[retryFailedRequest] startScanByType is retry!!. when already bind to connbase. ");
            } catch (RemoteException e) {
                // Logged only; the retry stays pending for a later call.
                LogUtil.e(TAG, "[retryFailedRequest] startScanByType failed, e = " + e);
            }
        }
    }

    /**
     * Returns false at once when another bind is in progress. Returns true without binding when
     * already initialized, because status starts as true.
     */
    public boolean bind(boolean isSystemApp) {
        mIsSystemApp = isSystemApp;
        boolean status = true;
        if (isSystemApp) {
            if (!sIsInitialized) {
                LogUtil.i(TAG,"[isSystemApp] bindService called isBinding: "+mIsBinding+"com.vivo.connbase.action.VIVO_CONNECT_SERVICE--com.vivo.connbase.VivoConnectService");
                // An empty name when the context has been collected makes the comparison below
                // fail, so a concurrent bind is refused.
                String packageName = isContextValid() ? mContextWeakReference.get().getPackageName() : "";
                // In system-app mode, an in-progress bind is bypassed only when the caller's own
                // package is the target package.
                if (mIsBinding && !TextUtils.equals(packageName, "com.vivo.connbase")) {
                    LogUtil.i(TAG,"[isSystemApp] bindService called isBinding: "+mIsBinding+"com.vivo.connbase.action.VIVO_CONNECT_SERVICE--com.vivo.connbase.VivoConnectService");
                    return false;
                }
                mIsBinding = true;
                String action = "com.vivo.connbase.action.VIVO_CONNECT_SERVICE";
                Intent intent = new Intent(action);
                intent.setComponent(new ComponentName("com.vivo.connbase","com.vivo.connbase.VivoConnectService"));
                // Evaluates to false when the context is gone, which skips the wait.
                status = isContextValid() ? mContextWeakReference.get().bindService(intent, this,Context.BIND_AUTO_CREATE) : false;
                LogUtil.i(TAG, "onCreate: bind status is " + status);
                if (status) {
                    //wait the count to 0 if bind successful
                    try {
                        // The await result is ignored, so after a 1000 ms timeout bind still
                        // returns bindService's result even if no proxy has arrived yet.
                        mLatch.await(1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that await cleared.
                        Thread.currentThread().interrupt();
                        LogUtil.e(TAG, "onCreate: bind await error " + e);
                    }
                }
            }
        } else {
            if (!sIsInitialized) {
                LogUtil.i(TAG,"[notSystemApp] bindService called:com.vivo.connbase.action.CONNECT_CENTER_SERVICE---com.vivo.connbase--com.vivo.connbase.connectcenter.ConnectCenterService---1,mIsBinding:"+mIsBinding);
                if (mIsBinding) {
                    return false;
                }
                mIsBinding = true;
                String action = "com.vivo.connbase.action.CONNECT_CENTER_SERVICE";
                Intent intent = new Intent(action);
                intent.setComponent(new ComponentName("com.vivo.connbase",
                    "com.vivo.connbase.connectcenter.ConnectCenterService"));
                // Flag 1 is the value of Context.BIND_AUTO_CREATE.
                status = isContextValid() ? mContextWeakReference.get().bindService(intent, this,1) : false;
                LogUtil.i(TAG, "onCreate: bind status is " + status);
                if (status) {
                    //wait the count to 0 if bind successful
                    try {
                        mLatch.await(1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        LogUtil.e(TAG, "onCreate: bind await error " + e);
                    }
                }
            }
        }
        //if bind successful or not, should reset bindstate
        //can not wait bindService return result, must reset state
        mIsBinding = false;
        return status;
    }

    /**
     * When no client is cached, it asks ConnectBase for its API, and success marks the connection
     * initialized.
     */
    public IClient getConnectCenterService() {
        if (sClient == null) {
            LogUtil.e(TAG, "getConnectCenterService: IClient Service is null");
            IClient service = isContextValid() ? ConnectBase.getConnectionClient(mContextWeakReference.get()).getConnectApi() : null;
            if (service != null) {
                sClient = service;
                sIsInitialized = true;
                mIsBinding = false;
            } else {
                sIsInitialized = false;
            }
        }


        if (mCoworkObserver != null && sClient != null) {
            try {
                // 添加3秒的防抖事件

                if (System.currentTimeMillis() - lastSetMillis > 3000 && sClient != null) {
                    IConnCoworkService coworkService = sClient.getConnCoworkService();
                    // Skipped when the service already reports an observer for the given key.
                    if (coworkService != null && !coworkService.hasCallbackObserver("com.vivo.vdfs")) {
                        // 更新lastSetMillis
                        lastSetMillis = System.currentTimeMillis();
                        coworkService.setCallbackObserver(mCoworkObserver);
                        // The queued scan is replayed only here, right after the observer
                        // registration succeeds.
                        retryFailedRequest();
                        LogUtil.e(TAG, "getConnectCenterService: IClient Service set callback. " + mCoworkObserver);
                    }

                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }

        return sClient;
    }

    /**
     * Does no binding of its own. It only clears the initialized flag when no proxy exists, so the
     * next bind(false) binds again.
     */
    public IConnCenterClient getConnectCenterServiceFromNonSystemApp() {
        if (sConnCenterClient == null) {
            LogUtil.e(TAG, "getConnectCenterServiceFromNonSystemApp: IClient Service is null");
            sIsInitialized = false;
        }
        return sConnCenterClient;
    }

    /**
     * Wraps the binder in the proxy type for the mode chosen by the last bind. If linkToDeath
     * throws, the flags and latch are left untouched and a waiting bind times out.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LogUtil.i(TAG, "onServiceConnected: connect to connect center");
        try {
            if (mIsSystemApp) {
                sClient = IClient.Stub.asInterface(iBinder);
            } else {
                sConnCenterClient = IConnCenterClient.Stub.asInterface(iBinder);
            }
            sBinder = iBinder;
            if (iBinder != null) {
                iBinder.linkToDeath(mDeathRecipient, 0);
            }
            sIsInitialized = true;
            mIsBinding = false;
            //notice bind is successful
            mLatch.countDown();
            // Without the replacement, a counted-down latch would let later binds return without
            // waiting.
            mLatch = new CountDownLatch(1);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "onServiceConnected, e = " + e);
        }
    }

    /**
     * Clears both proxies and unlinks the death recipient. It also releases the latch so a bind
     * waiting on it returns early.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        LogUtil.i(TAG, "onServiceDisconnected: disconnect");
        sClient = null;
        sConnCenterClient = null;
        if (sBinder != null) {
            try {
                sBinder.unlinkToDeath(mDeathRecipient, 0);
            } catch (Exception e) {
                LogUtil.e(TAG, "onServiceDisconnected, e = " + e.getMessage());
            }
            sBinder = null;
        }
        sIsInitialized = false;
        mIsBinding = false;
        //notice bind is disconnected
        mLatch.countDown();
        mLatch = new CountDownLatch(1);
    }

    /**
     * Only stores the observer. Registration with the remote service happens later in
     * getConnectCenterService.
     */
    public void setObserver(IConnCoworkObserver coworkObserver) {
        mCoworkObserver = coworkObserver;
        LogUtil.d(TAG, "setObserver to connection : " + mCoworkObserver);
    }

    /**
     * Only records the request, and a later call overwrites an earlier one that has not been
     * replayed. Nothing is sent until getConnectCenterService calls retryFailedRequest.
     */
    public void triggerStartScanByType(
        String deviceType,
        Bundle bundle,
        IVResultCallback resultCallback
    ) {
        // startScanByType 直到在connenct成功之后执行
        mNeedRetry.set(true);
        mRetryDeviceType = deviceType;
        mRetryBundle = bundle;
        mRetryResultCallback = resultCallback;
    }

    /**
     * On remote death it unbinds, clears all cached proxies and flags, and drops any pending scan
     * replay.
     */
    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (isContextValid()) {
                mContextWeakReference.get().unbindService(ConnectCenterConnection.this);
            }
            sClient = null;
            sBinder = null;
            sIsInitialized = false;
            sConnCenterClient = null;
            mIsBinding = false;
            mNeedRetry.set(false);
            LogUtil.e(TAG, "binderDied");
        }
    };

    /**
     * Acts only when initialized, and logs the IllegalArgumentException that unbindService throws
     * for a connection that is not registered. The cached proxies are not cleared here.
     */
    public void unbind() {
        if (sIsInitialized) {
            if (isContextValid()) {
                try {
                    mContextWeakReference.get().unbindService(this);
                } catch (IllegalArgumentException e) {
                    LogUtil.e(TAG, "unbind, e = " + e.getMessage());
                }
            }
            LogUtil.d(TAG, "ConnectCenterConnection unbind !");
            sIsInitialized = false;
            mIsBinding = false;
        }
    }
}

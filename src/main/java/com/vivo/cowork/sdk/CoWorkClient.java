/*
 * Keeps one process-wide binding to a remote service and hands the sub-binders from its binder
 * pool to a set of lazily fetched manager singletons. init only records a BusinessInfo from the
 * arguments and earlier setter values. Connecting runs on a private handler thread: it binds,
 * waits on a latch for onServiceConnected, retries, then queries one binder per manager, notifies
 * the listener and registers listeners. Manager activity reported through checkManagerMethod and
 * checkManagerCallback feeds an idle timer that posts a disconnect after long inactivity. Binder
 * death or disconnect also posts a disconnect. A later checkManagerMethod can then reconnect
 * because init state is kept.
 */
package com.vivo.cowork.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.cowork.callback.IClientServiceListener;
import com.vivo.cowork.components.ComponentsManager;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.device.DeviceManager;
import com.vivo.cowork.distributed.data.DistributedInsDataManager;
import com.vivo.cowork.distributed.file.DistributedFileManager;
import com.vivo.cowork.mediaserver.audioserver.VdfsAudioManager;
import com.vivo.cowork.notification.NotificationManager;
import com.vivo.cowork.pool.IVDistributedBinderPool;
import com.vivo.cowork.servicemanager.VdfsServiceManager;
import com.vivo.cowork.vdfskill.VdfsSelfKillManager;

import kp.DdsLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SDK client that binds the VDFS service and hands out the managers.
 */
public class CoWorkClient {
    /**
     * The public *_CLASS strings are the keys getManager accepts. Some differ from the manager
     * class names, for example DISTRIBUTED_INSTANT_CLASS maps to DistributedInsDataManager, so
     * callers must pass these constants and not a class's simple name.
     */
    public static final String AUDIO_MANAGER_CLASS = "VdfsAudioManager";
    /**
     * BINDER_* values are the indices passed to the pool's queryBinder. updateAllBinder maps each
     * one to its manager, except BINDER_PROXY_MANAGER, which is fetched on demand by
     * getProxyManagerBinder.
     */
    private static final int BINDER_AUDIO_MANAGER = 5;
    private static final int BINDER_CAP_DEVICE_MANAGER = 0;
    private static final int BINDER_COMPONENTS_MANAGER = 8;
    private static final int BINDER_FILE_MANAGER = 1;
    private static final int BINDER_INSTANT_DATA = 2;
    private static final int BINDER_NOTIFICATION_MANAGER = 7;
    private static final int BINDER_PROXY_MANAGER = 6;
    private static final int BINDER_SELF_KILL = 3;
    private static final int BINDER_SERVICE_MANAGER = 4;
    public static final String COMPONENTS_MANAGER_CLASS = "ComponentsManager";
    /**
     * Minimum service meta-data version accepted by init and checkDdsVersion. A lower version, or
     * an unreadable one (-1), makes init return -4.
     */
    private static final int DDS_SDK30_VERSION_CODE = 10;
    public static final String DEVICE_MANAGER_CLASS = "DeviceManager";
    public static final String DISTRIBUTED_FILE_CLASS = "DistributedFileManager";
    public static final String DISTRIBUTED_INSTANT_CLASS = "DistributedInstantData";
    /**
     * Number of bind attempts in one connectServiceInternal run. With up to 1000 ms of latch wait
     * per attempt, a service that never connects can hold the handler thread for about four
     * seconds.
     */
    private static final int MAX_RETRY_COUNT = 4;
    public static final String NOTIFICATION_MANAGER_CLASS = "NotificationManager";
    /**
     * Sent to the service as the sdk_version_code extra of the bind intent; getSdkVersion returns
     * only the name form.
     */
    private static final int SDK_VERSION_CODE = 3052;
    private static final String SDK_VERSION_NAME = "3.0.5.2";
    private static final String TAG = "CoWorkClient";
    /**
     * Action, explicit component and package together address the bind intent built in
     * tryBindService.
     */
    private static final String VDFS_ACTION = "vivo.intent.action.vdfs";
    private static final String VDFS_CLASS = "com.vivo.vdfs.service.VDFSService";
    private static final String VDFS_COWORK = "com.vivo.cowork.sdk";
    /**
     * Meta-data key that getDdsVersion reads from the service package's application info.
     */
    private static final String VDFS_COWORK_VERSION_META_DATA = "vivo.vdfs.service.version";
    public static final String VDFS_KILL_CLASS = "VdfsKillManager";
    private static final String VDFS_PACKAGE = "com.vivo.vdfs";
    public static final String VDFS_SERVICE_MANAGER_CLASS = "VdfsServiceManager";
    /**
     * What-code of the delayed idle-check message; sendHandlerMessage replaces any pending message
     * with this code instead of queueing a second one.
     */
    private static final int WHAT_CHECK_BINDER_TIMEOUT;

    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see a
     * fully constructed instance.
     */
    private static volatile CoWorkClient sInstance = null;
    private VdfsAudioManager mAudioManager;
    /**
     * Built in init from its arguments plus the setter values, and cleared by release. Its
     * business id tags listener registration and the idle-check messages.
     */
    private BusinessInfo mBusinessInfo;
    private ComponentsManager mComponentsManager;
    /**
     * A fresh one-count latch for each bind attempt. onServiceConnected counts it down so
     * bindService stops waiting, and the failure and disconnect paths count it down too, so a
     * waiter is released early.
     */
    private CountDownLatch mCountDownLatch;
    private Context mContext;
    private DeviceManager mDeviceManager;
    private int mDeviceSource;
    // vdfs binder for client
    private IVDistributedBinderPool mBinderPool;
    private Handler mHandler;
    /**
     * elapsedRealtime of the last successful connect or reported manager activity, used by
     * checkBinderTime to measure idle time. elapsedRealtime keeps counting in deep sleep and
     * ignores wall-clock changes.
     */
    private long mLastBinderTime;
    private NotificationManager mNotificationManager;
    /**
     * mDeviceSource, mPairConnTypes, mSafetyConnTypes and mIsSameAccount are read only in init, so
     * their setters must be called before init to take effect.
     */
    private int mPairConnTypes;
    private int mSafetyConnTypes;
    // sdk status
    private boolean mIsAutoDisconnectService;
    // sdk callback
    private IClientServiceListener mServiceListener;
    /**
     * mIsBind turns true as soon as a bind is requested, before the service connects. Only
     * together with a non-null mBinderPool does it count as connected.
     */
    private boolean mIsBind;
    /**
     * If this is set before init, init posts the first connect. It is cleared when init consumes
     * it and on disconnect.
     */
    private boolean mIsBindWhenInit;
    /**
     * Guards init and release, so repeated calls to either are no-ops.
     */
    private boolean mIsInit;
    private boolean mIsSameAccount;

    private VdfsSelfKillManager mSelfKillManager;
    private VdfsServiceManager mServiceManager;

    /**
     * Static cache of the service version, where -1 means not read yet. A failed read stores -1,
     * so the next call retries. Disconnect resets it so the next read after a disconnect queries
     * the package again.
     */
    private static int mDdsVersion = -1;
    private DistributedFileManager mDistributedFileManager;
    private DistributedInsDataManager mDistributedInsDataManager;
    // ms
    private volatile long BIND_SERVICE_TIMEOUT;
    /**
     * Idle-check interval of 120000 ms, used with NO_BINDER_TIMEOUT of 300000 ms. With no activity
     * after connecting, checks at 120 s and 240 s fall below the limit and reschedule, and the
     * check at 360 s posts the release, so an idle client is released between 300 and 420 s after
     * its last activity.
     */
    private volatile long CHECK_BINDER_TIMEOUT;
    // 5 minutes
    private volatile long NO_BINDER_TIMEOUT;
    /**
     * Attempt counter for the current connectServiceInternal run; reset to 0 at each run and left
     * at its final value for the end log.
     */
    private int mRetryCount;
    private ServiceConnection mServiceConnection;
    private final IBinder.DeathRecipient mBinderDeathRecipient;

    static {
        WHAT_CHECK_BINDER_TIMEOUT = 1;
    }

    public CoWorkClient() {
        this.mContext = null;
        this.mBusinessInfo = null;
        this.mServiceListener = null;
        this.mIsAutoDisconnectService = true;
        this.mIsSameAccount = true;
        this.mDeviceSource = 3;
        this.mIsInit = false;
        this.mIsBindWhenInit = false;
        this.mIsBind = false;
        this.CHECK_BINDER_TIMEOUT = 120000;
        this.NO_BINDER_TIMEOUT = 300000;
        this.BIND_SERVICE_TIMEOUT = 1000;
        this.mRetryCount = 0;
        // The platform delivers these callbacks on the application's main thread, while
        // bindService waits on the handler thread. The latch bridges the two.
        this.mServiceConnection = new ServiceConnection() {
            // Stores the pool proxy before counting down, so a bindService woken by the latch sees
            // mBinderPool non-null. A failed linkToDeath is only logged, and the connection is
            // still used.
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.d("v_dfs_sdk".concat(TAG), "onServiceConnected");
                mBinderPool = IVDistributedBinderPool.Stub.asInterface(iBinder);
                try {
                    iBinder.linkToDeath(mBinderDeathRecipient, 0);
                } catch (RemoteException | RuntimeException e) {
                    DdsLogger.error(TAG, "linkToDeath error !", e);
                }
                countDown();
            }

            // Drops the pool at once so isServiceConnected turns false. The full disconnect
            // (unregister, unbind, listener callback) is posted to the handler thread and runs
            // after any work already queued there.
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.d("v_dfs_sdk".concat(TAG), "onServiceDisconnected");
                resetBinder();
                postReleaseServiceRunnable();
            }
        };
        this.mBinderDeathRecipient = new IBinder.DeathRecipient() {
            // Same recovery as onServiceDisconnected. If both fire, the second pass does nothing:
            // resetBinder finds the pool already null, and the second disconnect finds mIsBind
            // already false.
            @Override
            public void binderDied() {
                Log.d("v_dfs_sdk".concat(TAG), "binderDied");
                resetBinder();
                postReleaseServiceRunnable();
            }
        };
    }

    /**
     * Returns 0 once the pool proxy is present and -1 otherwise. The latch wait lasts at most
     * BIND_SERVICE_TIMEOUT ms and is skipped when the latch is already at zero. An interrupt ends
     * the wait early, and the result then depends only on whether onServiceConnected has already
     * run.
     */
    private int bindService(Context context) {
        if (!tryBindService(context)) {
            DdsLogger.warn(TAG, "bind service failed");
            return -1;
        }
        if (!(mCountDownLatch == null || mCountDownLatch.getCount() == 0)) {
            try {
                mCountDownLatch.await(BIND_SERVICE_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                DdsLogger.warn(TAG, "await failed msg: " + e.getMessage());
            }
        }
        if (mBinderPool != null) {
            return 0;
        }
        DdsLogger.warn(TAG, "bindService error: binderPool is null");
        return -1;
    }

    /**
     * Runs on the handler thread for each idle-check message. If at least NO_BINDER_TIMEOUT ms
     * have passed since mLastBinderTime, it posts a release and the chain ends; otherwise it
     * queues the next check. Once the chain has started it does not re-read
     * mIsAutoDisconnectService.
     */
    private void checkBinderTime(int businessId) {
        if (SystemClock.elapsedRealtime() - mLastBinderTime >= NO_BINDER_TIMEOUT) {
            postReleaseServiceRunnable();
        } else {
            sendHandlerMessage(WHAT_CHECK_BINDER_TIMEOUT, businessId, CHECK_BINDER_TIMEOUT);
        }
    }

    /**
     * Runs on the handler thread through postInitServiceRunnable. It returns 0 when connected,
     * right away and with no re-registration if it was already connected. It returns -2 for a null
     * context, and -1 (the last bindService result) after MAX_RETRY_COUNT failed attempts.
     * Example: the service connects on the third try, so mRetryCount ends at 2 and the success
     * steps run once.
     */
    private int connectServiceInternal(Context context, int businessId) {
        Log.d("v_dfs_sdk".concat(TAG), "connectServiceInternal start businessId: " + businessId);
        if (isServiceConnected()) {
            Log.d("v_dfs_sdk".concat(TAG), "connectServiceInternal success: service is connected");
            return 0;
        } else if (context == null) {
            DdsLogger.warn(TAG, "connectServiceInternal error: context is null");
            return -2;
        } else {
            int result = 0;
            this.mRetryCount = 0;
            while (this.mRetryCount < MAX_RETRY_COUNT) {
                result = bindService(context);
                if (result == 0) {
                    break;
                }
                // After a failed attempt the binding is dropped, mIsBind is cleared and any pending
                // latch released, so the next attempt starts with a fresh latch.
                if (this.mIsBind) {
                    try {
                        mIsBind = false;
                        countDown();
                        context.unbindService(mServiceConnection);
                    } catch (Exception e) {
                        DdsLogger.error(TAG, "connectServiceInternal unbindService failed: ", e);
                    }
                }
                this.mRetryCount++;
            }
            // Success steps in order: stamp the activity time, start the idle chain if
            // auto-disconnect is on, push fresh sub-binders into the managers, force discovery,
            // notify the listener, then register listeners. Registration thus comes after the
            // managers have been given the new binders.
            if (result == 0) {
                setLastBinderTime();
                if (this.mIsAutoDisconnectService) {
                    sendHandlerMessage(WHAT_CHECK_BINDER_TIMEOUT, businessId, CHECK_BINDER_TIMEOUT);
                }
                updateAllBinder();
                DeviceManager deviceManager = getDeviceManager();
                if (deviceManager != null) {
                    deviceManager.forceDiscovery(mBusinessInfo);
                }
                if (mServiceListener != null) {
                    mServiceListener.onServiceConnected();
                }
                registerAllListeners();
            }
            Log.d("v_dfs_sdk".concat(TAG), "connectServiceInternal end result: " + result + " mRetryCount: " + mRetryCount);
            return result;
        }
    }

    /**
     * Counts down only a latch that exists and is not already at zero, so several failure paths
     * can call it in turn.
     */
    private void countDown() {
        if (!(mCountDownLatch == null || mCountDownLatch.getCount() == 0)) {
            mCountDownLatch.countDown();
            Log.d("v_dfs_sdk".concat(TAG), "countDown latch count: " + mCountDownLatch.getCount());
        }
    }

    /**
     * Each manager getter caches the instance from getInstance in a field. release nulls these
     * fields, so the next getter call fetches getInstance again.
     */
    private VdfsAudioManager getAudioManager() {
        if (mAudioManager != null) {
            return mAudioManager;
        }
        mAudioManager = VdfsAudioManager.getInstance();
        return mAudioManager;
    }

    private ComponentsManager getComponentsManager() {
        if (mComponentsManager != null) {
            return mComponentsManager;
        }
        mComponentsManager = ComponentsManager.getInstance();
        return mComponentsManager;
    }

    /**
     * Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled. A
     * missing package, a missing bundle or a failing call ends in the catch, and a missing key
     * gives the getInt default; each path yields -1. A null context returns -1 without touching
     * the cache.
     */
    public static int getDdsVersion(Context context) {
        if (mDdsVersion != -1) {
            return mDdsVersion;
        }
        if (context == null) {
            DdsLogger.warn(TAG, "getDdsVersion error: context is null");
            return -1;
        }
        int version = -1;
        try {
            version = context.getPackageManager().getApplicationInfo(VDFS_PACKAGE, 128).metaData
                    .getInt(VDFS_COWORK_VERSION_META_DATA, -1);
            Log.d("v_dfs_sdk".concat(TAG), "getDdsVersion version: " + version);
        } catch (Exception e) {
            DdsLogger.error(TAG, "getDdsVersion error !", e);
        }
        mDdsVersion = version;
        return version;
    }

    private DeviceManager getDeviceManager() {
        if (mDeviceManager != null) {
            return mDeviceManager;
        }
        mDeviceManager = DeviceManager.getInstance();
        return mDeviceManager;
    }

    private DistributedFileManager getDistributedFileManager() {
        if (mDistributedFileManager != null) {
            return mDistributedFileManager;
        }
        mDistributedFileManager = DistributedFileManager.getInstance();
        return mDistributedFileManager;
    }

    private DistributedInsDataManager getDistributedInsDataManager() {
        if (mDistributedInsDataManager != null) {
            return mDistributedInsDataManager;
        }
        mDistributedInsDataManager = DistributedInsDataManager.getInstance();
        return mDistributedInsDataManager;
    }

    /**
     * Creates the handler thread on first use. Posted connects, posted disconnects and idle checks
     * all run one at a time on that thread, while release calls disconnectServiceInternal directly
     * on the caller's thread.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            initHandler();
        }
        return mHandler;
    }

    public static CoWorkClient getInstance() {
        if (sInstance == null) {
            synchronized (CoWorkClient.class) {
                if (sInstance == null) {
                    sInstance = new CoWorkClient();
                }
            }
        }
        return sInstance;
    }

    private NotificationManager getNotificationManager() {
        if (mNotificationManager != null) {
            return mNotificationManager;
        }
        mNotificationManager = NotificationManager.getInstance();
        return mNotificationManager;
    }

    /**
     * Returns the constant name; the numeric form sent to the service is SDK_VERSION_CODE.
     */
    public static String getSdkVersion() {
        Log.d("v_dfs_sdk".concat(TAG), "getSdkVersion 3.0.5.2");
        return SDK_VERSION_NAME;
    }

    private VdfsSelfKillManager getSelfKillManager() {
        if (mSelfKillManager != null) {
            return mSelfKillManager;
        }
        mSelfKillManager = VdfsSelfKillManager.getInstance();
        return mSelfKillManager;
    }

    private VdfsServiceManager getServiceManager() {
        if (mServiceManager != null) {
            return mServiceManager;
        }
        mServiceManager = VdfsServiceManager.getInstance();
        return mServiceManager;
    }

    /**
     * The thread is started before its looper is read, because getLooper only yields a looper for
     * a started thread. msg.obj carries the business id that sendHandlerMessage boxed.
     */
    private void initHandler() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d("v_dfs_sdk".concat(TAG), "handle message: " + msg.toString());
                if (msg.what == WHAT_CHECK_BINDER_TIMEOUT) {
                    checkBinderTime((Integer) msg.obj);
                }
            }
        };
    }

    /**
     * Both parts are needed. mIsBind is true before the service connects, and mBinderPool is
     * nulled on binder death while mIsBind stays true until the posted disconnect runs.
     */
    private boolean isServiceConnected() {
        return mIsBind && mBinderPool != null;
    }

    /**
     * Returns null when there is no pool or the remote call throws, so callers treat null as
     * "binder unavailable" and need no catch of their own.
     */
    private IBinder queryBinder(int magicNumber) {
        if (mBinderPool == null) {
            DdsLogger.warn(TAG, "queryBinder error: binderPool is null");
            return null;
        }
        try {
            return mBinderPool.queryBinder(magicNumber);
        } catch (Exception e) {
            DdsLogger.error(TAG, "BinderPool queryBinder error !", e);
            return null;
        }
    }

    /**
     * Registers the business id with six managers; the file and audio managers receive binders in
     * updateAllBinder but are not registered here. Does nothing without BusinessInfo, as after
     * release.
     */
    private void registerAllListeners() {
        if (mBusinessInfo == null) {
            DdsLogger.warn(TAG, "registerAllListeners error: businessInfo is null");
            return;
        }
        int businessId = mBusinessInfo.getBusinessId();
        DeviceManager deviceManager = getDeviceManager();
        if (deviceManager != null) {
            deviceManager.registerAllListeners(businessId);
        }
        DistributedInsDataManager instantDataManager = getDistributedInsDataManager();
        if (instantDataManager != null) {
            instantDataManager.registerAllListeners(businessId);
        }
        VdfsSelfKillManager selfKillManager = getSelfKillManager();
        if (selfKillManager != null) {
            selfKillManager.registerAllListeners(businessId);
        }
        VdfsServiceManager serviceManager = getServiceManager();
        if (serviceManager != null) {
            serviceManager.registerAllListeners(businessId);
        }
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            notificationManager.registerAllListeners(businessId);
        }
        ComponentsManager componentsManager = getComponentsManager();
        if (componentsManager != null) {
            componentsManager.registerAllListeners(businessId);
        }
    }

    private void removeHandlerMessage(int what) {
        getHandler().removeMessages(what);
    }

    /**
     * Synchronized because both the binder callbacks and the handler thread call it. Unlinks the
     * death recipient before dropping the proxy; an error while unlinking is logged, and the proxy
     * is still cleared.
     */
    private synchronized void resetBinder() {
        if (mBinderPool != null) {
            try {
                if (mBinderPool.asBinder() != null) {
                    mBinderPool.asBinder().unlinkToDeath(mBinderDeathRecipient, 0);
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "release unlinkToDeath failed: ", e);
            }
            mBinderPool = null;
        }
    }

    /**
     * Removing first keeps at most one pending message per what-code, so a reconnect restarts the
     * idle countdown instead of starting a second chain.
     */
    private void sendHandlerMessage(int what, int businessId, long delayMillis) {
        removeHandlerMessage(what);
        Message msg = getHandler().obtainMessage(what, Integer.valueOf(businessId));
        getHandler().sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Called on connect and on each manager method or callback check. Moving the stamp forward
     * postpones the idle release.
     */
    private void setLastBinderTime() {
        mLastBinderTime = SystemClock.elapsedRealtime();
    }

    /**
     * Sets mIsBind and a new latch before calling bindService, so an onServiceConnected that
     * arrives straight after the bind counts down this attempt's latch. The extras give the
     * service the caller's package, the SDK marker and SDK_VERSION_CODE.
     */
    private boolean tryBindService(Context context) {
        if (context == null) {
            DdsLogger.warn(TAG, "tryBindService error: context is null");
            return false;
        }
        mIsBind = true;
        mCountDownLatch = new CountDownLatch(1);
        Intent intent = new Intent(VDFS_ACTION);
        intent.setComponent(new ComponentName(VDFS_PACKAGE, VDFS_CLASS));
        intent.setPackage(VDFS_PACKAGE);
        intent.putExtra("bind_package", context.getPackageName());
        intent.putExtra("bind_cowork", VDFS_COWORK);
        intent.putExtra("sdk_version_code", SDK_VERSION_CODE);
        // On false the flag is reset and the latch released,
        // so bindService returns without waiting out the timeout.
        boolean result = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (!result) {
            mIsBind = false;
            countDown();
        }
        return result;
    }

    /**
     * Mirrors registerAllListeners for the same six managers. It needs mBusinessInfo, which
     * release clears only after its disconnectServiceInternal call has run this.
     */
    private void unregisterAllListeners() {
        if (mBusinessInfo == null) {
            DdsLogger.warn(TAG, "unregisterAllListeners error: businessInfo is null");
            return;
        }
        int businessId = mBusinessInfo.getBusinessId();
        DeviceManager deviceManager = getDeviceManager();
        if (deviceManager != null) {
            deviceManager.unregisterAllListeners(businessId);
        }
        DistributedInsDataManager instantDataManager = getDistributedInsDataManager();
        if (instantDataManager != null) {
            instantDataManager.unregisterAllListeners(businessId);
        }
        VdfsSelfKillManager selfKillManager = getSelfKillManager();
        if (selfKillManager != null) {
            selfKillManager.unregisterAllListeners(businessId);
        }
        VdfsServiceManager serviceManager = getServiceManager();
        if (serviceManager != null) {
            serviceManager.unregisterAllListeners(businessId);
        }
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            notificationManager.unregisterAllListeners(businessId);
        }
        ComponentsManager componentsManager = getComponentsManager();
        if (componentsManager != null) {
            componentsManager.unregisterAllListeners(businessId);
        }
    }

    /**
     * Queries one sub-binder per manager by index and hands it over. A null result skips
     * updateBinder, so that manager keeps whatever binder it had. The outer catch covers
     * exceptions from the managers' updateBinder, since queryBinder catches its own.
     */
    private void updateAllBinder() {
        if (mBinderPool == null) {
            DdsLogger.warn(TAG, "updateAllBinder error: binderPool is null");
            return;
        }
        try {
            IBinder binder;
            DeviceManager deviceManager = getDeviceManager();
            if (deviceManager != null) {
                binder = queryBinder(BINDER_CAP_DEVICE_MANAGER);
                if (binder != null) {
                    deviceManager.updateBinder(binder);
                }
            }
            DistributedFileManager fileManager = getDistributedFileManager();
            if (fileManager != null) {
                binder = queryBinder(BINDER_FILE_MANAGER);
                if (binder != null) {
                    fileManager.updateBinder(binder);
                }
            }
            DistributedInsDataManager instantDataManager = getDistributedInsDataManager();
            if (instantDataManager != null) {
                binder = queryBinder(BINDER_INSTANT_DATA);
                if (binder != null) {
                    instantDataManager.updateBinder(binder);
                }
            }
            VdfsSelfKillManager selfKillManager = getSelfKillManager();
            if (selfKillManager != null) {
                binder = queryBinder(BINDER_SELF_KILL);
                if (binder != null) {
                    selfKillManager.updateBinder(binder);
                }
            }
            VdfsServiceManager serviceManager = getServiceManager();
            if (serviceManager != null) {
                binder = queryBinder(BINDER_SERVICE_MANAGER);
                if (binder != null) {
                    serviceManager.updateBinder(binder);
                }
            }
            VdfsAudioManager audioManager = getAudioManager();
            if (audioManager != null) {
                binder = queryBinder(BINDER_AUDIO_MANAGER);
                if (binder != null) {
                    audioManager.updateBinder(binder);
                }
            }
            NotificationManager notificationManager = getNotificationManager();
            if (notificationManager != null) {
                binder = queryBinder(BINDER_NOTIFICATION_MANAGER);
                if (binder != null) {
                    notificationManager.updateBinder(binder);
                }
            }
            ComponentsManager componentsManager = getComponentsManager();
            if (componentsManager != null) {
                binder = queryBinder(BINDER_COMPONENTS_MANAGER);
                if (binder != null) {
                    componentsManager.updateBinder(binder);
                }
            }
        } catch (Exception e) {
            DdsLogger.error(TAG, "updateAllBinder queryBinder error !", e);
        }
    }

    /**
     * False before init, because mContext is only set there.
     */
    public boolean checkDdsVersion() {
        if (mContext == null) {
            return false;
        }
        return getDdsVersion(mContext) >= DDS_SDK30_VERSION_CODE;
    }

    /**
     * Counts as activity for the idle timer; ignored before init.
     */
    public void checkManagerCallback() {
        if (mContext == null) {
            return;
        }
        setLastBinderTime();
    }

    /**
     * Returns 0 before init. When connected, it records activity and returns 0. Otherwise it posts
     * a reconnect and returns -10 at once, so this call fails and a later one can succeed once the
     * handler thread has reconnected.
     */
    public int checkManagerMethod(String methodName) {
        if (mContext == null) {
            return 0;
        }
        if (isServiceConnected()) {
            setLastBinderTime();
            return 0;
        }
        DdsLogger.warn(TAG, "checkManagerMethod failed methodName: " + methodName);
        postInitServiceRunnable();
        return -10;
    }

    /**
     * Does nothing before init or when not bound. Otherwise it clears the version cache and the
     * bind-when-init flag, stops the idle chain, releases any waiting bind, unregisters listeners
     * before unbinding, drops the pool, then notifies the listener. mIsInit and BusinessInfo are
     * kept, so checkManagerMethod can reconnect later.
     */
    public void disconnectServiceInternal() {
        Log.d("v_dfs_sdk".concat(TAG), "disconnectServiceInternal");
        if (mContext == null) {
            DdsLogger.warn(TAG, "disconnectServiceInternal error: invalid context");
        } else if (!mIsBind) {
            Log.d("v_dfs_sdk".concat(TAG), "disconnectServiceInternal success: service is disconnected");
        } else {
            mDdsVersion = -1;
            mIsBindWhenInit = false;
            removeHandlerMessage(WHAT_CHECK_BINDER_TIMEOUT);
            countDown();
            unregisterAllListeners();
            if (mIsBind) {
                try {
                    // The flag is cleared before unbindService, so a throwing unbind still leaves
                    // the client marked unbound.
                    mIsBind = false;
                    if (mContext != null) {
                        mContext.getApplicationContext().unbindService(mServiceConnection);
                    }
                } catch (Exception e) {
                    DdsLogger.error(TAG, "release unbindService failed: ", e);
                }
            }
            resetBinder();
            if (mServiceListener != null) {
                mServiceListener.onServiceDisconnected();
            }
        }
    }

    /**
     * Null before init and after release; callers get the warning log and a null result.
     */
    public BusinessInfo getBusinessInfo() {
        if (mBusinessInfo == null) {
            DdsLogger.warn(TAG, "getBusinessInfo error: businessInfo is null");
        }
        return mBusinessInfo;
    }

    /**
     * A null, empty or unknown name returns null with a warning. Example:
     * getManager(DISTRIBUTED_INSTANT_CLASS) returns the instant-data manager, while
     * getManager("DistributedInsDataManager") falls to the default branch and returns null.
     */
    public BaseManager getManager(String serviceClass) {
        if (TextUtils.isEmpty(serviceClass)) {
            DdsLogger.warn(TAG, "getManager serviceClass is null");
            return null;
        }
        switch (serviceClass) {
            case DISTRIBUTED_INSTANT_CLASS:
                return getDistributedInsDataManager();
            case DISTRIBUTED_FILE_CLASS:
                return getDistributedFileManager();
            case VDFS_KILL_CLASS:
                return getSelfKillManager();
            case NOTIFICATION_MANAGER_CLASS:
                return getNotificationManager();
            case COMPONENTS_MANAGER_CLASS:
                return getComponentsManager();
            case AUDIO_MANAGER_CLASS:
                return getAudioManager();
            case DEVICE_MANAGER_CLASS:
                return getDeviceManager();
            case VDFS_SERVICE_MANAGER_CLASS:
                return getServiceManager();
            default:
                DdsLogger.warn(TAG, "getManager serviceClass is invalid: ".concat(serviceClass));
                return null;
        }
    }

    /**
     * Queried from the pool on each call rather than cached; null when not connected.
     */
    public IBinder getProxyManagerBinder() {
        return queryBinder(BINDER_PROXY_MANAGER);
    }

    /**
     * Returns 0 on success, or if already inited (new arguments are then ignored), -2 for a null
     * context, and -4 when the service version is below 10. It keeps the application context, not
     * the argument. It binds only if setBindWhenInit(true) was called; otherwise connecting starts
     * at the first checkManagerMethod on an unconnected client or at an explicit
     * postInitServiceRunnable.
     */
    public int init(Context context, int businessId, int deviceTypes, int connectTypes) {
        Log.d("v_dfs_sdk".concat(TAG), "init businessId: " + businessId + " deviceTypes: " + deviceTypes + " connectTypes: " + connectTypes + " isSameAccount: " + mIsSameAccount);
        if (mIsInit) {
            Log.d("v_dfs_sdk".concat(TAG), "init success: sdk is inited");
            return 0;
        } else if (context == null) {
            DdsLogger.warn(TAG, "init error: context is null");
            return -2;
        } else if (getDdsVersion(context) < DDS_SDK30_VERSION_CODE) {
            DdsLogger.warn(TAG, "init error: dds version is too low! please upgrade dds or use 2.0 sdk!");
            return -4;
        } else {
            mIsInit = true;
            mContext = context.getApplicationContext();
            mBusinessInfo = new BusinessInfo(businessId, deviceTypes, connectTypes, context.getPackageName());
            mBusinessInfo.setSameAccount(mIsSameAccount);
            mBusinessInfo.setDeviceSource(mDeviceSource);
            mBusinessInfo.setSafetyConnTypes(mSafetyConnTypes);
            mBusinessInfo.setPairConnTypes(mPairConnTypes);
            if (mIsBindWhenInit) {
                mIsBindWhenInit = false;
                postInitServiceRunnable();
            }
            return 0;
        }
    }

    /**
     * Same as the full init with device types and connect types both 0.
     */
    public int init(Context context, int businessId) {
        return init(context, businessId, 0, 0);
    }

    public boolean isInited() {
        return mIsInit;
    }

    /**
     * mBusinessInfo is read when the runnable runs, not when it is posted, so a release in between
     * turns the connect into a logged no-op.
     */
    public void postInitServiceRunnable() {
        getHandler().post(() -> {
                if (mBusinessInfo == null) {
                    DdsLogger.warn(TAG, "initServiceRunnable error: businessInfo is null");
                } else {
                    connectServiceInternal(mContext, mBusinessInfo.getBusinessId());
                }
        });
    }

    /**
     * Used by the binder callbacks and the idle check, so their unbinding runs on the handler
     * thread.
     */
    public void postReleaseServiceRunnable() {
        getHandler().post(() -> disconnectServiceInternal());
    }

    /**
     * Runs the disconnect synchronously on the caller's thread. It then resets init state and
     * auto-disconnect to true, drops the listener and releases each manager that was fetched;
     * managers never fetched stay null and are skipped. init can be called again afterwards.
     */
    public void release() {
        Log.d("v_dfs_sdk".concat(TAG), "release");
        if (!mIsInit) {
            Log.d("v_dfs_sdk".concat(TAG), "release success: sdk is released");
            return;
        }
        disconnectServiceInternal();
        mIsInit = false;
        mIsAutoDisconnectService = true;
        mBusinessInfo = null;
        mServiceListener = null;
        if (mDeviceManager != null) {
            mDeviceManager.release();
            mDeviceManager = null;
        }
        if (mDistributedFileManager != null) {
            mDistributedFileManager.release();
            mDistributedFileManager = null;
        }
        if (mDistributedInsDataManager != null) {
            mDistributedInsDataManager.release();
            mDistributedInsDataManager = null;
        }
        if (mSelfKillManager != null) {
            mSelfKillManager.release();
            mSelfKillManager = null;
        }
        if (mServiceManager != null) {
            mServiceManager.release();
            mServiceManager = null;
        }
        if (mAudioManager != null) {
            mAudioManager.release();
            mAudioManager = null;
        }
        if (mNotificationManager != null) {
            mNotificationManager.release();
            mNotificationManager = null;
        }
        if (mComponentsManager != null) {
            mComponentsManager.release();
            mComponentsManager = null;
        }
    }

    /**
     * Read when a connect succeeds, to decide whether the idle chain starts; release resets it to
     * true.
     */
    public void setAutoDisconnectService(boolean autoDisconnectService) {
        mIsAutoDisconnectService = autoDisconnectService;
    }

    /**
     * Takes effect only when set before init; init consumes the flag and clears it.
     */
    public void setBindWhenInit(boolean bindWhenInit) {
        mIsBindWhenInit = bindWhenInit;
    }

    public void setDeviceSource(int deviceSource) {
        mDeviceSource = deviceSource;
    }

    public void setPairConnTypes(int pairConnTypes) {
        mPairConnTypes = pairConnTypes;
    }

    public void setSafetyConnTypes(int safetyConnTypes) {
        mSafetyConnTypes = safetyConnTypes;
    }

    public void setSameAccount(boolean sameAccount) {
        mIsSameAccount = sameAccount;
    }

    /**
     * A null listener is ignored, so this can only replace the listener; release is what clears
     * it.
     */
    public void setServiceListener(IClientServiceListener listener) {
        if (listener != null) {
            mServiceListener = listener;
        }
    }
}

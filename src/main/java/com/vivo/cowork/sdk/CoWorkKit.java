/*
 * Keeps a connection to the remote VDFS service and hands out manager objects, each built from a
 * binder fetched through a binder pool. connectService binds the service; onServiceConnected
 * checks the version the service declares in its manifest metadata, stores the pool, links a death
 * recipient and reports to the callback. Each getter asks the pool for a binder by a fixed integer
 * code and caches the manager that wraps it. Unbinding, service loss and binder death all lead to
 * release on the main-thread handler, which drops the pool, releases every cached manager and can
 * notify the callback. Getters return null until a connection has delivered the pool.
 */
package com.vivo.cowork.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.vivo.cowork.callback.IServiceConnectCallback;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.device.DeviceManager;
import com.vivo.cowork.distributed.data.DistributedInsDataManager;
import com.vivo.cowork.distributed.file.DistributedFileManager;
import com.vivo.cowork.mediaserver.audioserver.VdfsAudioManager;
import com.vivo.cowork.pool.IVDistributedBinderPool;
import com.vivo.cowork.servicemanager.VdfsServiceManager;
import com.vivo.cowork.vdfskill.VdfsSelfKillManager;

import kp.DdsLogger;

import java.util.NoSuchElementException;

/**
 * vivo device distributed service management class
 * VDFS use this to get all service class instance
 */
public class CoWorkKit {

  private static final String TAG = "CoWorkKit";

  // binder code
  private static final int BINDER_CAP_DEVICE_MANAGER = 0;
  /**
   * Each code is passed to queryBinder, and the getter below that uses the same code builds the
   * matching manager.
   */
  private static final int BINDER_FILE_MANAGER = 1;
  private static final int BINDER_INSTANT_DATA = 2;
  private static final int BINDER_SELF_KILL = 3;
  private static final int BINDER_SERVICE_MANAGER = 4;
  private static final int BINDER_AUDIO_MANAGER = 5;

  private static final String VDFS_PACKAGE = "com.vivo.vdfs";
  private static final String VDFS_COWORK = "com.vivo.cowork.sdk";

  private static final String VDFS_ACTION = "vivo.intent.action.vdfs";
  private static final String VDFS_CLASS = "com.vivo.vdfs.service.VDFSService";

  /**
   * Sent to the service as the sdk_version_code extra when binding.
   */
  private static final int SDK_VERSION_CODE = 3052;
  private static final String SDK_VERSION_NAME = "3.0.5.2";

  //VDFS service export metaData in manifest
  private static final String VDFS_COWORK_VERSION_META_DATA = "vivo.vdfs.service.version";
  /**
   * Keys accepted by getKitService; any other string makes it return null.
   */
  public static final String DEVICE_MANAGER_CLASS = "DeviceManager";
  public static final String DISTRIBUTED_FILE_CLASS = "DistributedFileManager";
  public static final String DISTRIBUTED_INSTANT_CLASS = "DistributedInstantData";
  public static final String VDFS_KILL_CLASS = "VdfsKillManager";
  public static final String VDFS_SERVICE_MANAGER_CLASS = "VdfsServiceManager";
  public static final String AUDIO_MANAGER_CLASS = "VdfsAudioManager";
  /**
   * Set by connectService and read by the connection callbacks; while it is null,
   * disConnectService returns at once.
   */
  private Context mContext = null;
  /**
   * Non-null only from a successful onServiceConnected until the next release; every getter needs
   * it.
   */
  private IVDistributedBinderPool mBinderPool;
  /**
   * Set once bindService has been called and cleared by disConnectService; isConnected needs both
   * this flag and a pool.
   */
  private boolean isBind = false;
  /**
   * Manager caches are created lazily by the getters, and release releases and clears all of them.
   */
  private DeviceManager mDeviceManager;
  private DistributedFileManager mDistributedFileManager;
  private DistributedInsDataManager mDistributedInsDataManager;
  private VdfsSelfKillManager mSelfKillManager;
  private VdfsServiceManager mServiceManager;
  private VdfsAudioManager mAudioManager;
  private IServiceConnectCallback mConnectCallback;
  /**
   * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile CoWorkKit sInstance;

  /**
   * Lets a non-forced release run only once per connection; onServiceConnected clears it again.
   */
  private boolean mIsAlreadyRelease = false;
  /**
   * Guards calls to the stored callback's onConnected and onDisconnect.
   */
  private final Object mLock = new Object();

  private static final int MSG_ID_RELEASE = 1;
  /**
   * Uses the main looper, so every release triggered by a message runs on the main thread.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == MSG_ID_RELEASE) {
        // Not forced, so it is skipped if a release already ran; it notifies onDisconnect.
        release(false, true);
      }
    }
  };

  /**
   * Public, so instances other than the getInstance singleton can exist, each with its own state.
   */
  public CoWorkKit() {
  }

  public static CoWorkKit getInstance() {
    if (sInstance == null) {
      synchronized (CoWorkKit.class) {
        if (sInstance == null) {
          sInstance = new CoWorkKit();
        }
      }
    }
    return sInstance;
  }

  public static String getVersion() {
    return SDK_VERSION_NAME;
  }

  private final ServiceConnection mConn = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      // Cleared first so that a later non-forced release of this connection is not skipped.
      mIsAlreadyRelease = false;

      try {
        // A missing key gives 0, which fails the check below; a missing package or metadata bundle
        // throws and is reported as -5.
        int vdfsVersionCode = mContext.getPackageManager().getApplicationInfo(VDFS_PACKAGE,
                PackageManager.GET_META_DATA).metaData.getInt(VDFS_COWORK_VERSION_META_DATA, 0);
        // Versions below 5 are rejected with -4. The disConnectService call schedules a release,
        // so this callback also gets onDisconnect about five seconds later unless something runs
        // release sooner.
        if (vdfsVersionCode < 5) {
          Log.d("v_dfs_sdk".concat(TAG), "vdfs version too low ! please upgrade vdfs or use ths 1.0 sdk!");
          disConnectService();
          if (mConnectCallback != null) {
            mConnectCallback.onConnectFailed(-4);
          }
          return;
        }
      } catch (Exception e) {
        DdsLogger.error(TAG, "get vdfs version error !", e);
        disConnectService();
        if (mConnectCallback != null) {
          mConnectCallback.onConnectFailed(-5);
        }
        return;
      }

      Log.d("v_dfs_sdk".concat(TAG), "onServiceConnected success mIsAlreadyRelease = " + mIsAlreadyRelease);
      mBinderPool = IVDistributedBinderPool.Stub.asInterface(binder);
      try {
        // Makes binder death trigger a release; if linking fails, the failure is only logged.
        binder.linkToDeath(mBinderDeathRecipient, 0);
      } catch (RemoteException | RuntimeException exception) {
        DdsLogger.error(TAG, "linkToDeath error !", exception);
      }

      // Must come after mBinderPool is set, because the getter queries the pool.
      VdfsSelfKillManager selfKillManager = getSelfKillManager();
      if (selfKillManager != null && mContext != null) {
        selfKillManager.registerAllListeners(mContext.getPackageName());
      }

      synchronized (mLock) {
        if (mConnectCallback != null) {
          Log.d("v_dfs_sdk".concat(TAG), "onServiceConnected connected");
          mConnectCallback.onConnected();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      Log.d("v_dfs_sdk".concat(TAG), "onServiceDisconnected");
      // Forced with zero delay: any pending delayed release is replaced by one that runs at once.
      CoWorkKit.this.sendReleaseMsg(0, true);
    }
  };

  /**
   * Runs on a binder thread, so it only posts the release to the main handler.
   */
  private final IBinder.DeathRecipient mBinderDeathRecipient = () -> {
    Log.d("v_dfs_sdk".concat(TAG), "binderDied");
    CoWorkKit.this.sendReleaseMsg(0, true);
  };

  /**
   * Must register first.
   *
   * @param context          context param
   * @param connectCallback: Callback to CoworkService Connection
   */
  public void connectService(Context context, IServiceConnectCallback connectCallback) {
    // Null arguments are ignored, and no callback is made.
    if (context == null || connectCallback == null) {
      return;
    }
    mContext = context;

    // When already bound with a pool, this swaps in the new callback and reports onConnected at
    // once, without binding again.
    if (isConnected()) {
      mConnectCallback = connectCallback;
      Log.d("v_dfs_sdk".concat(TAG), "connectService is connected");
      mConnectCallback.onConnected();
    } else {
      // A pending release is cancelled and run now in forced form. The old callback gets
      // onDisconnect only if that release was pending. For example, connectService within five
      // seconds of disConnectService notifies the old callback here.
      boolean hasMessages = mHandler.hasMessages(MSG_ID_RELEASE);
      mHandler.removeMessages(MSG_ID_RELEASE);
      release(true, hasMessages);

      // Stored after release, because release nulls the callback it notifies.
      mConnectCallback = connectCallback;
      Log.d("v_dfs_sdk".concat(TAG), "binder service");
      Intent intent = new Intent(VDFS_ACTION);
      intent.setComponent(new ComponentName(VDFS_PACKAGE, VDFS_CLASS));
      intent.setPackage(VDFS_PACKAGE);
      intent.putExtra("bind_package", context.getPackageName());
      intent.putExtra("bind_cowork", VDFS_COWORK);
      intent.putExtra("sdk_version_code", SDK_VERSION_CODE);
      // Binding through the application context matches the context that disConnectService later
      // passes to unbindService.
      mContext.getApplicationContext().bindService(intent, mConn, Context.BIND_AUTO_CREATE);
      isBind = true;
    }
  }

  /**
   * Must unregister at last.
   */
  public void disConnectService() {
    Log.d("v_dfs_sdk".concat(TAG), "disConnectService");
    if (mContext == null) {
      DdsLogger.warn(TAG, "disConnectService, Invalid Context.");
      return;
    }

    // Listeners are unregistered before unbinding, while the pool can still return the binder.
    VdfsSelfKillManager selfKillManager = getSelfKillManager();
    if (selfKillManager != null) {
      selfKillManager.unregisterAllListeners(mContext.getPackageName());
    }

    if (isBind) {
      Log.d("v_dfs_sdk".concat(TAG), "disConnectService unbindService");
      try {
        // Cleared first, so a second call takes the else branch.
        isBind = false;
        // The release is delayed by 5000 ms and not forced, so a release message that is already
        // pending is kept instead.
        sendReleaseMsg(5000, false);
        mContext.getApplicationContext().unbindService(mConn);
      } catch (Exception e) {
        DdsLogger.error(TAG, "disConnectService failed.", e);
      }
    } else {
      DdsLogger.warn(TAG, "disConnectService, Has Unbind.");
    }
  }

//----------------------get kit instance service method ----------------------

  /**
   * get current kit
   *
   * @param className: key
   * @return BaseManager instance
   */
  public BaseManager getKitService(String className) {
    // className must be non-null, because a switch on a null String throws NullPointerException.
    switch (className) {
      case DISTRIBUTED_FILE_CLASS:
        return getDistributedFileManager();
      case DEVICE_MANAGER_CLASS:
        return getDeviceManager();
      case DISTRIBUTED_INSTANT_CLASS:
        return getDistributedInsDataManager();
      case VDFS_KILL_CLASS:
        return getSelfKillManager();
      case VDFS_SERVICE_MANAGER_CLASS:
        return getServiceManager();
      case AUDIO_MANAGER_CLASS:
        return getAudioManager();
      default:
        return null;
    }
  }

  /**
   * Get DeviceManager from Kit.
   *
   * @return DeviceManager instance
   */
  private DeviceManager getDeviceManager() {
    // The pool is queried on every call, so this returns null when there is no pool or the query
    // fails, even if a manager is cached. Otherwise the first manager created is reused until
    // release.
    IBinder binder = queryBinder(BINDER_CAP_DEVICE_MANAGER);
    if (binder == null) {
      Log.d("v_dfs_sdk".concat(TAG), "getDeviceManager null");
      return null;
    }

    if (mDeviceManager == null) {
      mDeviceManager = DeviceManager.getInstance(binder);
    }
    return mDeviceManager;
  }

  /**
   * Get DistributedFileManager from Kit.
   *
   * @return DistributedFileManager
   */
  private DistributedFileManager getDistributedFileManager() {
    // Same pattern as getDeviceManager, with code 1.
    IBinder fileBinder = queryBinder(BINDER_FILE_MANAGER);
    if (fileBinder == null) {
      return null;
    }

    if (mDistributedFileManager == null) {
      mDistributedFileManager = DistributedFileManager
              .getInstance(fileBinder);
    }
    return mDistributedFileManager;
  }

  /**
   * Get DistributedInsDataManager from Kit.
   *
   * @return DistributedInsDataManager
   */
  private DistributedInsDataManager getDistributedInsDataManager() {
    // Same pattern, with code 2.
    IBinder binder = queryBinder(BINDER_INSTANT_DATA);
    if (binder == null) {
      return null;
    }

    if (mDistributedInsDataManager == null) {
      mDistributedInsDataManager = DistributedInsDataManager
              .getInstance(binder);
    }
    return mDistributedInsDataManager;
  }

  private VdfsSelfKillManager getSelfKillManager() {
    // Same pattern, with code 3; the connect and disconnect paths use it to register and
    // unregister listeners.
    IBinder binder = queryBinder(BINDER_SELF_KILL);
    if (binder == null) {
      return null;
    }

    if (mSelfKillManager == null) {
      mSelfKillManager = VdfsSelfKillManager.getInstance(binder);
    }
    return mSelfKillManager;
  }

  public VdfsServiceManager getServiceManager() {
    // Public, unlike most getters; it follows the same query-then-cache pattern with code 4.
    IBinder binder = queryBinder(BINDER_SERVICE_MANAGER);
    if (binder == null) {
      Log.d("v_dfs_sdk".concat(TAG), "getServiceManager null");
      return null;
    }

    if (mServiceManager == null) {
      mServiceManager = VdfsServiceManager.getInstance(binder);
    }

    Log.d("v_dfs_sdk".concat(TAG), "getServiceManager " + mServiceManager);
    return mServiceManager;
  }

  public VdfsAudioManager getAudioManager() {
    // Same pattern, with code 5.
    IBinder binder = queryBinder(BINDER_AUDIO_MANAGER);
    if (binder == null) {
      return null;
    }

    if (mAudioManager == null) {
      mAudioManager = VdfsAudioManager.getInstance(binder);
    }
    return mAudioManager;

  }

  /**
   * Connected means a bind was issued and onServiceConnected has delivered a pool that release has
   * not cleared.
   */
  private synchronized boolean isConnected() {
    if (isBind && mBinderPool != null) {
      Log.d("v_dfs_sdk".concat(TAG), "isConnected true");
      return true;
    } else {
      Log.d("v_dfs_sdk".concat(TAG), "isConnected false");
      return false;
    }
  }

  /**
   * Returns whatever the pool gives for the code, or null when there is no pool or the remote call
   * fails.
   */
  private IBinder queryBinder(int binderCode) {
    if (mBinderPool == null) {
      Log.d("v_dfs_sdk".concat(TAG), "queryBinder mBinderPool == null");
      return null;
    }
    try {
      return mBinderPool.queryBinder(binderCode);
    } catch (RemoteException e) {
      DdsLogger.error(TAG, "BinderPool queryBinder error !", e);
      return null;
    }
  }

  /**
   * isForce skips the once-only guard, and isNofityOnDisconnect decides whether the callback hears
   * onDisconnect. The handler passes (false, true); connectService passes (true, whether a release
   * was pending).
   */
  private synchronized void release(boolean isForce, boolean isNofityOnDisconnect) {
    Log.d("v_dfs_sdk".concat(TAG), "release mIsAlreadyRelease = " + mIsAlreadyRelease + ", isForce = " + isForce
            + ", isNofityOnDisconnect = " + isNofityOnDisconnect + ", mBinderPool = " + mBinderPool);

    if (!isForce && mIsAlreadyRelease) {
      return;
    }

    mIsAlreadyRelease = true;
    // Removes every pending message, including a delayed release posted by disConnectService.
    mHandler.removeCallbacksAndMessages(null);

    // If linkToDeath had failed, unlinking throws NoSuchElementException, which is caught and
    // logged.
    if (mBinderPool != null && mBinderPool.asBinder() != null) {
      try {
        mBinderPool.asBinder().unlinkToDeath(mBinderDeathRecipient, 0);
      } catch (NoSuchElementException e) {
        DdsLogger.error(TAG, "mBinderDeathRecipient error !", e);
      } finally {
        Log.d("v_dfs_sdk".concat(TAG), "mBinderPool set null");
      }
    }

    // From here on, isConnected is false and every getter returns null.
    mBinderPool = null;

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

    // The callback is cleared after onDisconnect, so one stored callback is notified at most once.
    synchronized (mLock) {
      if (isNofityOnDisconnect && mConnectCallback != null) {
        Log.d("v_dfs_sdk".concat(TAG), "onServiceDisconnected disconnected");
        mConnectCallback.onDisconnect();
        mConnectCallback = null;
      }
    }
  }

  /**
   * A forced request replaces any pending release. A non-forced one is dropped if a release is
   * already pending. For example, the 5000 ms release from disConnectService is replaced by the 0
   * ms release when the binder dies.
   */
  private void sendReleaseMsg(long delayTime, boolean force) {
    if (force) {
      mHandler.removeMessages(MSG_ID_RELEASE);
    } else {
      if (mHandler.hasMessages(MSG_ID_RELEASE)) {
        Log.d("v_dfs_sdk".concat(TAG), "sendReleaseMsg already has ReleaseMsg");
        return;
      }
    }

    Log.d("v_dfs_sdk".concat(TAG), "sendReleaseMsg real delayTime = " + delayTime);
    mHandler.sendEmptyMessageDelayed(MSG_ID_RELEASE, delayTime);
  }

  /**
   * Reads the same metadata as onServiceConnected without binding, and returns 0 on any failure or
   * a missing key.
   */
  public static int getVdfsVersion(Context context) {
    Log.d("v_dfs_sdk".concat(TAG), "getVdfsVersion");
    int vdfsVersionCode = 0;
    try {
      vdfsVersionCode = context.getPackageManager().getApplicationInfo(VDFS_PACKAGE,
              PackageManager.GET_META_DATA).metaData.getInt(VDFS_COWORK_VERSION_META_DATA, 0);
    } catch (Exception e) {
      DdsLogger.error(TAG, "getVdfsVersion error !", e);
    }
    return vdfsVersionCode;
  }
}

package com.vivo.proxy.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.cowork.callback.IClientServiceListener;
import com.vivo.cowork.callback.IServiceConnectCallback;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.sdk.BusinessInfo;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.cowork.sdk.CoWorkKit;
import com.vivo.proxy.IVProxyManager;
import com.vivo.proxy.audio.DdsAudioManager;
import com.vivo.proxy.components.DdsComponentsManager;
import com.vivo.proxy.data.DdsDataManager;
import com.vivo.proxy.database.DdsDatabaseManager;
import com.vivo.proxy.device.DdsDeviceManager;
import com.vivo.proxy.file.DdsFileManager;
import com.vivo.proxy.kill.DdsSelfKillManager;
import com.vivo.proxy.notification.DdsNotificationManager;
import com.vivo.proxy.service.DdsServiceManager;
import com.vivo.proxy.util.DdsDeviceIdUtils;
import com.vivo.vdfs.sdk.DistributedSDKHelper;
import com.vivo.vdfs.sdk.IConnectListener;

import proxymanager.DdsProxyManager;
import proxymanager.V3VdfsManager;

import sdkcommon.SdkConfig;
import kp.DdsLogger;

/**
 * DDS业务客户端
 * <p>
 * 该工具类以单例模式对外输出，兼容sdk1.0和sdk2.0和sdk3.0
 */

public class DdsClient {

    /**
     * Appended to a fixed prefix for Log.d calls and passed unchanged to DdsLogger.
     */
    private static final String TAG = "DdsClient";

    // sdk版本
    private static final String SDK_VERSION_NAME = "3.0.5.2";

    // dds版本及sdk分支
    private static int mDdsVersion = -1;
    /**
     * Branch values returned by getSdkBranch; each public connect, disconnect and listener method
     * dispatches on them, and any other value (-1) matches none of the cases.
     */
    public static final int SDK_BRANCH_1 = 1;
    public static final int SDK_BRANCH_2 = 2;
    public static final int SDK_BRANCH_3 = 3;
    /**
     * -1 means not yet computed; getSdkBranch fills it once, and init clears it so a new business
     * id is evaluated again. Being static, it is shared by every caller in the process.
     */
    private static int mSdkBranch = -1;

    // connbase授权状态
    private static int mConnbaseAuthorState = -1;

    // 各服务管理功能
    public static final String VDFS_SERVICE_MANAGER_CLASS = "VdfsServiceManager";
    public static final String STRONG_LOW_AREAS_AUTH_STATUS = "ex_connbase_service_enable";
    /**
     * The *_CLASS strings are the keys getManager switches on; the components and notification
     * keys still yield null when the dds version is below 23 or 13.
     */
    public static final String COMPONENTS_MANAGER_CLASS = "ComponentsManager";
    public static final String VDFS_KILL_CLASS = "VdfsKillManager";
    public static final String DEVICE_MANAGER_CLASS = "DeviceManager";
    public static final String DATABASE_MANAGER_CLASS = "DatabaseManager";
    public static final String AUDIO_MANAGER_CLASS = "VdfsAudioManager";
    public static final String DISTRIBUTED_INSTANT_CLASS = "DistributedInstantData";
    public static final String DISTRIBUTED_FILE_CLASS = "DistributedFileManager";
    public static final String NOTIFICATION_MANAGER_CLASS = "NotificationManager";
    public static final String TWS_QUICK_PAIR_KEY = "tws_quick_pair_key";

    // 获取服务版本使用的PACKAGE
    private static final String VDFS_PACKAGE = "com.vivo.vdfs";

    // sdk初始化状态
    private boolean mIsInit = false;
    /**
     * Defaults to true and is restored to true by release. On branches 1 and 2 it decides whether
     * handleServiceConnected starts the idle check; on branch 3 it is handed to CoWorkClient when
     * the version is at least 13.
     */
    private boolean mIsAutoDisconnectService = true;
    /**
     * Changed only in handleServiceConnected and handleServiceDisconnected, which run from the SDK
     * callbacks; disconnectService itself never clears it.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Application context from init; release does not clear it, and a later init assigns it again.
     */
    private Context mContext = null;
    /**
     * Replaced only by a non-null listener in init and cleared by release.
     */
    private IDdsServiceListener mServiceListener = null;
    /**
     * Null before init and after release; getBusiness, getPackage, getSdkBranch and the listener
     * registration all guard against that.
     */
    private BusinessInfo mBusinessInfo = null;

    // sdk超时策略：连接服务后每2分钟检测binder，若距离上次使用管理类功能5分钟无调用，则断开连接
    private static final int WHAT_CHECK_BINDER_TIMEOUT = 1;
    /**
     * Interval between idle checks: 1000 * 60 * 2 = 120000 ms.
     */
    private volatile long CHECK_BINDER_TIMEOUT = 1000 * 60 * 2;
    /**
     * Idle limit: 1000 * 60 * 5 = 300000 ms. Checks run every 120 s, so with the last use at 0 s
     * the checks at 120 s and 240 s reschedule and the one at 360 s disconnects; the drop lands
     * 300 to 420 s after the last use.
     */
    private volatile long NO_BINDER_TIMEOUT = 1000 * 60 * 5;
    /**
     * Created lazily by getHandler. The mConnbaseAuthorObserver field initializer calls
     * getHandler, so the handler thread is already running once the singleton is constructed.
     */
    private Handler mHandler;
    /**
     * SystemClock.elapsedRealtime value in ms, which counts from boot and does not move when the
     * wall clock is changed.
     */
    private long mLastBinderTime;

    // 单例变量
    private static volatile DdsClient sInstance = null;

    /**
     * Takes the class lock on every call and creates the single instance on first use; the
     * callbacks and the proxy listener code refer back to this same object.
     */
    public static DdsClient getInstance() {
        synchronized (DdsClient.class) {
            if (sInstance == null) {
                sInstance = new DdsClient();
            }
        }
        return sInstance;
    }

    /**
     * ----------------sdk1.0初始化---------------
     */

    private DdsAudioManager mAudioManager;
    /**
     * Manager references are filled lazily by the matching private getters from each manager's
     * getInstance and are kept across release.
     */
    private DdsDatabaseManager mDatabaseManager;
    private DdsDeviceManager mDeviceManager;
    private DdsDataManager mDataManager;
    private DdsFileManager mFileManager;
    private DdsSelfKillManager mSelfKillManager;
    private DdsServiceManager mServiceManager;
    /**
     * Branch 1 callback; a normal disconnect and binder death both go through the same
     * disconnected handling.
     */
    private final IConnectListener mConnectCallback10 = new IConnectListener() {
        @Override
        public void onConnected() {
            handleServiceConnected();
        }

        @Override
        public void onDisconnected() {
            handleServiceDisconnected();
        }

        @Override
        public void onLinkToDeath() {
            handleServiceDisconnected();
        }
    };

    /**
     * ----------------sdk2.0初始化---------------
     */

    private final IServiceConnectCallback mConnectCallback20 = new IServiceConnectCallback() {
        // A failed connect is treated as a disconnect; handleServiceDisconnected ignores it when
        // no connection had been recorded.
        @Override
        public void onConnectFailed(int i) {
            handleServiceDisconnected();
        }

        @Override
        public void onConnected() {
            handleServiceConnected();
        }

        @Override
        public void onDisconnect() {
            handleServiceDisconnected();
        }

        @Override
        public void onLinkToDeath() {
            handleServiceDisconnected();
        }
    };

    /**
     * ----------------sdk3.0初始化---------------
     */

    // 各服务管理功能
    private DdsNotificationManager mNotificationManager;
    private DdsComponentsManager mComponentsManager;

    /**
     * Branch 3 callback, handed to CoWorkClient.setServiceListener in init only when the dds
     * version is at least 13.
     */
    private final IClientServiceListener mConnectCallback30 = new IClientServiceListener() {
        @Override
        public void onServiceConnected() {
            handleServiceConnected();
        }

        @Override
        public void onServiceDisconnected() {
            handleServiceDisconnected();
        }
    };

    /**
     * ----------------init初始化----------------
     */

    /**
     * 初始化信息
     *
     * @param context    接入方的Context
     * @param initParams 初始化参数
     * @param listener   服务连接状态回调
     * @return 0：正常；-2：context为空；-4：dds版本过低；sdk3.0返回CoWorkClient初始化结果
     */
    public synchronized int init(Context context, DdsInitParams initParams,
                                 IDdsServiceListener listener) {
        // Synchronized so concurrent init calls run one at a time. While already initialized, a
        // call returns 0 and ignores all of its arguments, including the listener; call release
        // first to re-initialize.
        Log.d("v_dfs_sdk".concat(TAG), "init listener: " + listener + ", initParams: " + initParams);

        // 避免重复初始化
        if (mIsInit) {
            Log.d("v_dfs_sdk".concat(TAG), "init success: sdk is inited");
            return 0;
        }

        // 业务初始化前必须拿到接入方的Context对象
        if (context == null) {
            DdsLogger.warn(TAG, "init error: context is null");
            return -2;
        }

        // 低版本DDS不支持当前业务
        int business = initParams.getBusinessId();
        // initParams must be non-null, since it is read before this check. The check reads and
        // caches the dds version, and a -4 result returns before any client state is changed.
        if (!isSupportedBusiness(context, business)) {
            DdsLogger.warn(TAG, "init error: dds version is too low! please upgrade dds!");
            return -4;
        }

        // Marked initialized before the connection starts; only the branch 3 path clears it again,
        // when CoWorkClient.init returns non-zero.
        mIsInit = true;
        // Keeps the application context, which lives as long as the process, rather than the
        // passed-in one.
        mContext = context.getApplicationContext();
        int deviceType = initParams.getDeviceTypes();
        int connectType = initParams.getConnectTypes();
        boolean isAutoDisconnectService = initParams.getIsAutoDisconnectService();
        boolean isSameAccount = initParams.getIsSameAccount();
        int deviceSource = initParams.getDeviceSource();
        String packageName = context.getPackageName();
        // Business id, device and connect types plus the caller's package; getBusiness, getPackage
        // and branch selection all read from this object.
        mBusinessInfo = new BusinessInfo(business, deviceType, connectType, packageName);

        // Optional fields are set only when the installed version can carry them: same-account
        // from 13, device source and safety/pair connection types from 15.
        if (isDdsVersionGte13()) {
            mBusinessInfo.setSameAccount(isSameAccount);
        }
        if (isDdsVersionGte15()) {
            mBusinessInfo.setDeviceSource(deviceSource);
            mBusinessInfo.setSafetyConnTypes(initParams.getSafetyConnTypes());
            mBusinessInfo.setPairConnTypes(initParams.getPairConnTypes());
        }
        mIsAutoDisconnectService = isAutoDisconnectService;
        // A null listener leaves any earlier listener in place.
        if (listener != null) {
            mServiceListener = listener;
        }
        // Runs on the handler thread, so init does not wait for the settings read. Until it runs,
        // isConnbaseAuthorized still works because getConnbaseAuthorState reads the setting itself
        // whenever the cache holds -1.
        getHandler().post(() -> {
            mConnbaseAuthorState = -1;
            getConnbaseAuthorState();
            registerConnbaseAuthorListener();
        });

        // Cleared so the branch is recomputed from this init's business id instead of a value
        // cached by an earlier init.
        mSdkBranch = -1;
        int sdkBranch = getSdkBranch();
        // mContext and mBusinessInfo are set by now, so getSdkBranch returns 1, 2 or 3 and never
        // -1 here.
        if (sdkBranch == SDK_BRANCH_1) {
            // sdk1.0初始化

            DistributedSDKHelper.getInstance().connectService(mContext, mConnectCallback10);
        } else if (sdkBranch == SDK_BRANCH_2) {
            // sdk2.0初始化

            CoWorkKit.getInstance().connectService(mContext, mConnectCallback20);
        } else if (sdkBranch == SDK_BRANCH_3) {
            // sdk3.0初始化

            if (isDdsVersionGte13()) {
                // Configuration goes to CoWorkClient before its init call; below version 13 none
                // of it is set, including the service listener.
                CoWorkClient.getInstance().setAutoDisconnectService(isAutoDisconnectService);
                CoWorkClient.getInstance().setServiceListener(mConnectCallback30);
                CoWorkClient.getInstance().setSameAccount(isSameAccount);
            }
            if (isDdsVersionGte15()) {
                CoWorkClient.getInstance().setDeviceSource(deviceSource);
                CoWorkClient.getInstance().setSafetyConnTypes(initParams.getSafetyConnTypes());
                CoWorkClient.getInstance().setPairConnTypes(initParams.getPairConnTypes());
            }

            // sdk3.0由CoWorkClient完成初始化
            int result = CoWorkClient.getInstance().init(context, business, deviceType, connectType);
            // Branch 3 returns CoWorkClient's own result. A non-zero value only undoes mIsInit, so
            // mContext, mBusinessInfo and the posted authorization watcher remain.
            if (result != 0) {
                mIsInit = false;
            }
            return result;
        }
        // Branches 1 and 2 report 0 once the connection is requested; the result arrives later
        // through mConnectCallback10 or mConnectCallback20.
        return 0;
    }

    /**
     * @see #init(Context, DdsInitParams, IDdsServiceListener)
     */
    public int init(Context context, int business,
                    int deviceType, int connectType,
                    boolean isAutoDisconnectService, IDdsServiceListener listener) {
        // The second DdsInitParams argument is passed as 0; same-account, device source and the
        // safety and pair types keep whatever DdsInitParams holds by default.
        DdsInitParams initParams = new DdsInitParams(business, 0, deviceType, connectType);
        initParams.setIsAutoDisconnectService(isAutoDisconnectService);
        return init(context, initParams, listener);
    }

    /**
     * @see #init(Context, DdsInitParams, IDdsServiceListener)
     */
    public int init(Context context, int business) {
        // Uses device and connect types of 0, auto-disconnect on and no listener.
        return init(context, business, DEVICE_TYPE_EMPTY,
                CONNECT_TYPE_EMPTY, true, null);
    }

    /**
     * 释放调用，不再使用sdk时可主动调用
     */
    public void release() {
        // Does nothing when not initialized, so calling it twice has no further effect.
        if (!mIsInit) {
            Log.d("v_dfs_sdk".concat(TAG), "release success: sdk is released");
            return;
        }

        Log.d("v_dfs_sdk".concat(TAG), "release business: " + getBusiness());
        // Passing true makes branch 3 call CoWorkClient.release at once instead of posting the
        // release.
        disconnectService(true);
        unregisterConnbaseAuthorListener();
        // The cached version and branch and mContext stay as they are; the next init clears the
        // branch and assigns mContext again.
        mIsInit = false;
        mIsAutoDisconnectService = true;
        mBusinessInfo = null;
        mServiceListener = null;
    }

    /**
     * ----------------connect服务连接----------------
     */

    /**
     * 手动连接服务，正常使用时不需要调用
     */
    public void connectService() {
        // Already connected is a no-op, except for business 14 on dds 10 to 13, which always
        // forwards the request.
        if (isServiceConnected() && !isOldGlobalSearch()) {
            Log.d("v_dfs_sdk".concat(TAG), "connectService success: service is connected");
            return;
        }

        // 连接前必须拿到接入方的Context对象
        if (mContext == null) {
            DdsLogger.warn(TAG, "connectService error: context is null");
            return;
        }

        Log.d("v_dfs_sdk".concat(TAG), "connectService business: " + getBusiness());
        // A -1 branch (business info missing) matches no case, so nothing is requested.
        int sdkBranch = getSdkBranch();
        if (sdkBranch == SDK_BRANCH_1) {
            DistributedSDKHelper.getInstance().connectService(mContext, mConnectCallback10);
        } else if (sdkBranch == SDK_BRANCH_2) {
            CoWorkKit.getInstance().connectService(mContext, mConnectCallback20);
        } else if (sdkBranch == SDK_BRANCH_3) {
            // Branch 3 posts CoWorkClient's init runnable instead of connecting directly.
            CoWorkClient.getInstance().postInitServiceRunnable();
        }
    }

    /**
     * 手动断开服务，正常使用时不需要调用
     */
    public void disconnectService() {
        Log.d("v_dfs_sdk".concat(TAG), "disconnectService business: " + getBusiness());
        // Passing false makes branch 3 post its release instead of releasing at once;
        // checkBinderTime also comes through here.
        disconnectService(false);
    }

    private void disconnectService(boolean release) {
        // Mirrors connectService: returns early when not connected, except for business 14 on dds
        // 10 to 13.
        if (!isServiceConnected() && !isOldGlobalSearch()) {
            Log.d("v_dfs_sdk".concat(TAG), "disconnectService success: service is disconnected");
            return;
        }

        // 断开前必须拿到接入方的Context对象
        if (mContext == null) {
            DdsLogger.warn(TAG, "disconnectService error: context is null");
            return;
        }

        // Listeners are unregistered before the SDK connection is dropped; mIsServiceConnected
        // changes later, through the disconnect callback.
        unregisterAllListeners();
        int sdkBranch = getSdkBranch();
        if (sdkBranch == SDK_BRANCH_1) {
            DistributedSDKHelper.getInstance().disConnectService(mContext, mConnectCallback10);
        } else if (sdkBranch == SDK_BRANCH_2) {
            CoWorkKit.getInstance().disConnectService();
        } else if (sdkBranch == SDK_BRANCH_3) {
            if (release) {
                CoWorkClient.getInstance().release();
            } else {
                CoWorkClient.getInstance().postReleaseServiceRunnable();
            }
        }
    }

    /**
     * ----------------usual接入方调用----------------
     */

    /**
     * 检查当前方法是否可以调用，如果可以调用则修改超时时间为上次成功调用的当前时间
     *
     * @param methodName 需要调用的方法名
     * @return 0：正常；-13：授权未开启；-10：服务连接异常
     */
    public int checkManagerMethod(String methodName) {
        // 旧版本dds（10 <= 版本 < 14）的全局搜索业务，由CoWorkClient检查
        if (isOldGlobalSearch()) {
            // Business 14 on dds 10 to 13 skips every check below, including the idle clock
            // update, and uses CoWorkClient's result.
            return CoWorkClient.getInstance().checkManagerMethod(methodName);
        }

        // 检查服务是否连接
        if (!isServiceConnected()) {
            // Returns -10 after starting a reconnect, so this call still fails; a later call can
            // pass once handleServiceConnected has run.
            DdsLogger.warn(TAG, "checkManagerMethod failed: service is not connected"
                    + ", business: " + getBusiness() + ", methodName: " + methodName);
            // 尝试重新连接服务
            connectService();
            return -10;
        }

        // 检查connbase授权是否开启，以下两个方法正常调用
        // 1. checkAuthor 检查授权是否开启的方法
        // 2. openAuthorDialog 开启授权的方法
        if (!isConnbaseAuthorized() && !TextUtils.equals(methodName, "checkAuthor")
                && !TextUtils.equals(methodName, "openAuthorDialog")) {
            // Only checkAuthor and openAuthorDialog bypass this, so a caller can query and request
            // authorization while it is off. An unreadable state (-1) counts as not authorized.
            DdsLogger.warn(TAG, "checkManagerMethod failed: connbase is not authorized"
                    + ", business: " + getBusiness() + ", methodName: " + methodName);
            return -13;
        }

        // 更新上次有管理类使用记录的时间，若一段时间未使用，则断开binder连接
        int sdkBranch = getSdkBranch();
        // A passing check restarts the idle window on branches 1 and 2; a call 290 s after the
        // previous one moves the disconnect point to 300 s after this call.
        if (sdkBranch == SDK_BRANCH_1 || sdkBranch == SDK_BRANCH_2) {
            setLastBinderTime();
        }

        return 0;
    }

    /**
     * 根据服务管理类名获取对应的管理类
     *
     * @param forServiceClass 服务管理类
     * @return 服务管理方法类，名称无效时返回null
     */
    public BaseManager getManager(String forServiceClass) {
        // Null or empty names return null. The switch compares exact strings, so only the constant
        // values above match, and any other name falls through to the warning and null.
        if (TextUtils.isEmpty(forServiceClass)) {
            DdsLogger.warn(TAG, "getManager serviceClass is null");
            return null;
        }
        switch (forServiceClass) {
            case AUDIO_MANAGER_CLASS:
                return getAudioManager();
            case COMPONENTS_MANAGER_CLASS:
                return getComponentsManager();
            case DEVICE_MANAGER_CLASS:
                return getDeviceManager();
            case DATABASE_MANAGER_CLASS:
                return getDatabaseManager();
            case DISTRIBUTED_INSTANT_CLASS:
                return getDataManager();
            case DISTRIBUTED_FILE_CLASS:
                return getFileManager();
            case VDFS_SERVICE_MANAGER_CLASS:
                return getServiceManager();
            case VDFS_KILL_CLASS:
                return getSelfKillManager();
            case NOTIFICATION_MANAGER_CLASS:
                return getNotificationManager();
        }
        DdsLogger.warn(TAG, "getManager serviceClass is invalid: " + forServiceClass);
        return null;
    }

    /**
     * Counts a callback as activity for the idle timer on branches 1 and 2, like
     * checkManagerMethod but without the connection or authorization checks.
     */
    public void checkManagerCallback() {
        int sdkBranch = getSdkBranch();
        if (sdkBranch == SDK_BRANCH_1 || sdkBranch == SDK_BRANCH_2) {
            setLastBinderTime();
        }
    }

    /**
     * 获取当前接入业务的id
     *
     * @return 业务id，业务信息为空返回-1
     */
    public int getBusiness() {
        // -1 before init and after release.
        if (mBusinessInfo == null) {
            DdsLogger.warn(TAG, "getBusiness error: businessInfo is null");
            return -1;
        }
        return mBusinessInfo.getBusinessId();
    }

    /**
     * 获取初始化的业务参数信息
     *
     * @return 当前业务的业务参数
     */
    public BusinessInfo getBusinessInfo() {
        // Null before init and after release; callers must check.
        if (mBusinessInfo == null) {
            DdsLogger.warn(TAG, "getBusinessInfo error: businessInfo is null");
        }
        return mBusinessInfo;
    }

    /**
     * 获取当前接入的Context对象
     *
     * @return 当前业务接入的Context
     */
    public Context getContext() {
        if (mContext == null) {
            DdsLogger.warn(TAG, "getContext error: context is null");
        }
        return mContext;
    }

    /**
     * 获取当前接入的包名
     *
     * @return 当前业务的包名
     */
    public String getPackage() {
        // An empty string, not null, when no business info is set.
        if (mBusinessInfo == null) {
            DdsLogger.warn(TAG, "getPackage error: businessInfo is null");
            return "";
        }
        return mBusinessInfo.getPackageName();
    }

    /**
     * 检测当前sdk环境，判断dds版本，返回对应需要使用的sdk版本
     * 1. dds版本获取失败：接入V1
     * 2. dds版本 >= 21：接入V3
     * 3. 14 <= dds版本 < 21：业务id为11时接入V1，否则接入V3
     * 4. dds版本 < 14：业务id为10或128时接入V1；业务id为18且dds版本 >= 13，
     * 或业务id为14且dds版本 >= 10时接入V3；否则接入V2
     *
     * @return sdk版本，context或业务信息为空返回-1
     */
    public int getSdkBranch() {
        // Worked cases: version -1 gives 1; version 22 gives 3 for any business; version 16 with
        // business 11 gives 1, otherwise 3; version 12 with business 10 or 128 gives 1.
        if (mSdkBranch != -1) {
            return mSdkBranch;
        }
        // The -1 result is not cached, so a call after init still computes the branch.
        if (mContext == null || mBusinessInfo == null) {
            DdsLogger.warn(TAG, "getSdkBranch error: context or businessInfo is null");
            return -1;
        }

        int sdkBranch;
        int business = mBusinessInfo.getBusinessId();
        int version = getDdsVersion(mContext);
        if (version == -1) {
            sdkBranch = SDK_BRANCH_1;
        } else if (version >= 21) {
            sdkBranch = SDK_BRANCH_3;
        } else if (version >= 14) {
            if (business == 11) {
                sdkBranch = SDK_BRANCH_1;
            } else {
                sdkBranch = SDK_BRANCH_3;
            }
        } else if (business == 10 || business == BUSINESS_VDFS_DEMO) {
            sdkBranch = SDK_BRANCH_1;
        } else if (business == 18 && version >= 13 || business == 14 && version >= 10) {
            sdkBranch = SDK_BRANCH_3;
        } else {
            sdkBranch = SDK_BRANCH_2;
        }
        // Cached until init or the next process start. handleServiceDisconnected clears the
        // version but not this value.
        mSdkBranch = sdkBranch;
        return sdkBranch;
    }

    /**
     * 当前dds服务是否连接
     *
     * @return true：连接成功；false：未连接成功
     */
    public boolean isServiceConnected() {
        // Reflects the last connect or disconnect callback, not a live binder check.
        return mIsServiceConnected;
    }

    /**
     * 当前connbase是否授权，0: 未开启；1: 已授权
     *
     * @return true：已授权；false：未授权
     */
    public boolean isConnbaseAuthorized() {
        // Both 0 and the unread value -1 give false; only 1 counts as authorized.
        return getConnbaseAuthorState() == 1;
    }

    /**
     * Each isDdsVersionGteN returns false when mContext is null or the version cannot be read (-1
     * is below every threshold).
     */
    public boolean isDdsVersionGte7() {
        return isDdsVersionGte(7);
    }

    public boolean isDdsVersionGte9() {
        return isDdsVersionGte(9);
    }

    public boolean isDdsVersionGte13() {
        return isDdsVersionGte(13);
    }

    public boolean isDdsVersionGte14() {
        return isDdsVersionGte(14);
    }

    public boolean isDdsVersionGte15() {
        return isDdsVersionGte(15);
    }

    public boolean isDdsVersionGte16() {
        return isDdsVersionGte(16);
    }

    public boolean isDdsVersionGte17() {
        return isDdsVersionGte(17);
    }

    public boolean isDdsVersionGte21() {
        return isDdsVersionGte(21);
    }

    public boolean isDdsVersionGte23() {
        return isDdsVersionGte(23);
    }

    public boolean isDdsVersionGte24() {
        return isDdsVersionGte(24);
    }

    /**
     * Static, so it works before init.
     */
    public static String getSdkVersion() {
        Log.d("v_dfs_sdk".concat(TAG), "getSdkVersion " + SDK_VERSION_NAME);
        return SDK_VERSION_NAME;
    }

    /**
     * ----------------理论只在ddsClient操作----------------
     */

    private void checkBinderTime(int business) {
        // Runs on the handler thread. It either disconnects or schedules the next check, and never
        // both; see NO_BINDER_TIMEOUT for the timing.
        if (SystemClock.elapsedRealtime() - mLastBinderTime >= NO_BINDER_TIMEOUT) {
            disconnectService();
        } else {
            sendHandlerMessage(WHAT_CHECK_BINDER_TIMEOUT, business, CHECK_BINDER_TIMEOUT);
        }
    }

    /**
     * These getters create the manager on first use and return the cached reference afterwards.
     */
    private DdsAudioManager getAudioManager() {
        return mAudioManager != null ? mAudioManager :
                (mAudioManager = DdsAudioManager.getInstance());
    }

    /**
     * dds版本 >= 23 时才支持
     */
    private DdsComponentsManager getComponentsManager() {
        // Returns null below version 23, so getManager and the listener loops skip it.
        if (!isDdsVersionGte23()) {
            return null;
        }
        return mComponentsManager != null ? mComponentsManager :
                (mComponentsManager = DdsComponentsManager.getInstance());
    }

    private int getConnbaseAuthorState() {
        // 授权状态会被缓存，设置项变化时由mConnbaseAuthorObserver重置
        if (mConnbaseAuthorState != -1) {
            return mConnbaseAuthorState;
        }

        // Without a context nothing can be read; -1 is returned and left uncached.
        if (mContext == null) {
            DdsLogger.warn(TAG, "getConnbaseAuthorState error: context is null");
            return -1;
        }

        int state = -1;
        try {
            state = getConnbaseAppAuthStatus(mContext);
            // Cached only after a successful read. On an exception the cache stays -1, so the next
            // call tries again.
            mConnbaseAuthorState = state;
            Log.d("v_dfs_sdk".concat(TAG), "getConnbaseAuthorState state: " + state);
        } catch (Exception e) {
            DdsLogger.error(TAG, "getConnbaseAuthorState error !", e);
        }
        return state;
    }

    private DdsDataManager getDataManager() {
        return mDataManager != null ? mDataManager :
                (mDataManager = DdsDataManager.getInstance());
    }

    private DdsDatabaseManager getDatabaseManager() {
        return mDatabaseManager != null ? mDatabaseManager :
                (mDatabaseManager = DdsDatabaseManager.getInstance());
    }

    /**
     * 获取dds服务版本，读取dds应用的meta-data，结果会被缓存
     *
     * @return dds版本，获取失败返回-1
     */
    public static int getDdsVersion(Context context) {
        // A static cache shared by every instance, and -1 doubles as "not cached".
        if (mDdsVersion != -1) {
            return mDdsVersion;
        }
        if (context == null) {
            DdsLogger.warn(TAG, "getDdsVersion error: context is null");
            return -1;
        }

        int version = -1;
        try {
            PackageManager pm = context.getPackageManager();
            // A missing service package throws, which is caught, logged and returns -1 without
            // caching.
            ApplicationInfo info = pm.getApplicationInfo(VDFS_PACKAGE, PackageManager.GET_META_DATA);
            // A null metaData bundle throws and is caught. A missing key yields -1, which matches
            // the uncached marker, so the meta-data is read again on every call.
            version = info.metaData.getInt(VDFS_COWORK_VERSION_META_DATA, -1);
            mDdsVersion = version;
            Log.d("v_dfs_sdk".concat(TAG), "getDdsVersion version: " + version);
        } catch (Exception e) {
            DdsLogger.error(TAG, "getDdsVersion error !", e);
        }
        return version;
    }

    private DdsDeviceManager getDeviceManager() {
        return mDeviceManager != null ? mDeviceManager :
                (mDeviceManager = DdsDeviceManager.getInstance());
    }

    private DdsFileManager getFileManager() {
        return mFileManager != null ? mFileManager :
                (mFileManager = DdsFileManager.getInstance());
    }

    /**
     * Creates the handler thread on first use.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            initHandler();
        }
        return mHandler;
    }

    private DdsNotificationManager getNotificationManager() {
        // Returns null below version 13.
        if (!isDdsVersionGte13()) {
            return null;
        }
        return mNotificationManager != null ? mNotificationManager :
                (mNotificationManager = DdsNotificationManager.getInstance());
    }

    private DdsSelfKillManager getSelfKillManager() {
        return mSelfKillManager != null ? mSelfKillManager :
                (mSelfKillManager = DdsSelfKillManager.getInstance());
    }

    private DdsServiceManager getServiceManager() {
        return mServiceManager != null ? mServiceManager :
                (mServiceManager = DdsServiceManager.getInstance());
    }

    private void handleServiceConnected() {
        // Repeated connect callbacks are ignored until a disconnect is recorded.
        if (mIsServiceConnected) {
            return;
        }
        Log.d("v_dfs_sdk".concat(TAG), "handleServiceConnected business: " + getBusiness());
        // Set before the caller's listener runs, so isServiceConnected and checkManagerMethod
        // already report connected inside onServiceConnected.
        mIsServiceConnected = true;

        // 非sdk3.0，设置binder最后申请时间并添加超时监听
        int sdkBranch = getSdkBranch();
        // Only branches 1 and 2 use this client's idle timer; branch 3 passed its auto-disconnect
        // setting to CoWorkClient in init.
        if (sdkBranch == SDK_BRANCH_1 || sdkBranch == SDK_BRANCH_2) {
            setLastBinderTime();
            if (mIsAutoDisconnectService && mBusinessInfo != null) {
                // The business id rides in the message's obj field and is handed to
                // checkBinderTime.
                sendHandlerMessage(WHAT_CHECK_BINDER_TIMEOUT,
                        mBusinessInfo.getBusinessId(), CHECK_BINDER_TIMEOUT);
            }
        }

        // 处理设备id转换关系表
        DdsDeviceManager deviceManager = getDeviceManager();
        if (deviceManager != null) {
            // Builds the device id mapping that handleServiceDisconnected clears through
            // DdsDeviceIdUtils.
            deviceManager.initDeviceIdInfoMap();
        }
        // 客户端服务连接回调
        if (mServiceListener != null) {
            mServiceListener.onServiceConnected();
        }

        // Listeners are registered after the caller is notified.
        registerAllListeners();
    }

    private void handleServiceDisconnected() {
        if (!mIsServiceConnected) {
            return;
        }
        Log.d("v_dfs_sdk".concat(TAG), "handleServiceDisconnected business: " + getBusiness());

        // Clearing the static version makes the next query read the service meta-data again.
        mDdsVersion = -1;
        mIsServiceConnected = false;
        // Cancels any pending idle check so none fires after the disconnect.
        removeHandlerMessage(WHAT_CHECK_BINDER_TIMEOUT);

        DdsDeviceIdUtils.getInstance().clearDeviceIdMap();
        if (mServiceListener != null) {
            mServiceListener.onServiceDisconnected();
        }
    }

    private void initHandler() {
        // A dedicated looper thread named after TAG; idle checks, the authorization setup from
        // init and the settings observer all run on it one at a time.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d("v_dfs_sdk".concat(TAG), "handle message: " + msg.toString());
                if (msg.what == WHAT_CHECK_BINDER_TIMEOUT) {
                    // obtainMessage(what, arg1) takes the Object overload, so the int is boxed
                    // into obj rather than stored in arg1, hence the cast.
                    checkBinderTime((int) msg.obj);
                }
            }
        };
    }

    private boolean isDdsVersionGte(int version) {
        // False without a context, even if a version was cached by an earlier call with a context.
        if (mContext == null) {
            DdsLogger.warn(TAG, "isDdsVersionGte error: context is null");
            return false;
        }
        return getDdsVersion(mContext) >= version;
    }

    private boolean isOldGlobalSearch() {
        if (mContext == null || mBusinessInfo == null) {
            DdsLogger.warn(TAG, "isOldGlobalSearch error: context or businessInfo is null");
            return false;
        }
        int version = getDdsVersion(mContext);
        // Business 14 with 10 <= version < 14: version 13 gives true, 14 or 9 give false.
        return mBusinessInfo.getBusinessId() == 14
                && version >= 10 && version < 14;
    }

    /**
     * 检查当前dds是否支持当前业务
     *
     * @return true：支持；false：不支持
     */
    private boolean isSupportedBusiness(Context context, int business) {
        // Businesses not listed always pass. An unreadable version (-1) fails every listed one;
        // business 22 on version 21 and business 17 on version 14 are rejected.
        boolean isSupported = true;
        int version = getDdsVersion(context);

        if (business == 14 && version < 10) {
            isSupported = false;
        }
        if (business == 18 && version < 13) {
            isSupported = false;
        }
        if ((business == 17
                || business == 19
                || business == 20) && version < 15) {
            isSupported = false;
        }
        if (business == 21 && version < 17) {
            isSupported = false;
        }
        if (business == 22 && version < 22) {
            isSupported = false;
        }

        if (!isSupported) {
            DdsLogger.warn(TAG, "dds version: " + version + " not support business: " + business);
        }
        return isSupported;
    }

    private void registerAllListeners() {
        // 即时数据回调监听
        if (isDdsVersionGte14()) {
            DdsProxyManager proxyManager = DdsProxyManager.getInstance();
            // Only replaces the proxy interface when CoWorkClient has a binder; otherwise the
            // earlier value in DdsProxyManager is used.
            IBinder binder = CoWorkClient.getInstance().getProxyManagerBinder();
            Log.d("v_dfs_sdk".concat("DdsProxyManager"), "updateBinder iBinder: " + binder);
            if (binder != null) {
                proxyManager.proxyManager = IVProxyManager.Stub.asInterface(binder);
            }
            // Same object as this, fetched through getInstance.
            BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
            if (proxyManager.proxyManager != null && businessInfo != null) {
                try {
                    int business = businessInfo.getBusinessId();
                    Log.d("v_dfs_sdk".concat("DdsProxyManager"),
                            "registerAllListeners business: " + business);
                    // 业务10、127、128，以及dds版本 >= 21时的业务11需要即时数据回调
                    if (business == 10 || business == 127
                            || business == BUSINESS_VDFS_DEMO
                            || business == 11
                            && DdsClient.getInstance().isDdsVersionGte21()) {
                        // Registration is keyed by package name and this process id, while
                        // unregistration uses the package name alone.
                        int pid = android.os.Process.myPid();
                        V3VdfsManager v3VdfsManager = V3VdfsManager.getInstance();
                        IVProxyManager manager = proxyManager.proxyManager;
                        Log.d("v_dfs_sdk".concat("V3VdfsManager"),
                                "setInstantDataManager manager: " + manager);
                        // Shares the proxy interface with V3VdfsManager for instant data;
                        // unregisterAllListeners sets it back to null.
                        v3VdfsManager.instantDataManager = manager;
                        proxyManager.proxyManager.registerImmDataListener(
                                businessInfo.getPackageName(), pid, proxyManager.immDataListener);
                    }
                } catch (RemoteException | RuntimeException e) {
                    DdsLogger.error("DdsProxyManager", "registerAllListeners error !", e);
                }
            } else {
                DdsLogger.warn("DdsProxyManager",
                        "registerAllListeners error: binder or businessInfo is null");
            }
        }

        // Branch 3 registers only the instant-data listener above; the per-manager listeners below
        // are for branches 1 and 2.
        int sdkBranch = getSdkBranch();
        if (sdkBranch != SDK_BRANCH_1 && sdkBranch != SDK_BRANCH_2) {
            Log.d("v_dfs_sdk".concat(TAG), "sdk3.0 not need to registerAllListeners");
            return;
        }
        if (mBusinessInfo == null) {
            DdsLogger.warn(TAG, "registerAllListeners error: businessInfo is null");
            return;
        }
        // 服务变化回调监听
        int business = mBusinessInfo.getBusinessId();
        DdsDeviceManager deviceManager = getDeviceManager();
        if (deviceManager != null) {
            // Each manager registers its own listeners for this business; notification and
            // components come back null below versions 13 and 23 and are skipped.
            deviceManager.registerAllListeners(business);
        }
        DdsDataManager dataManager = getDataManager();
        if (dataManager != null) {
            dataManager.registerAllListeners(business);
        }
        DdsSelfKillManager killManager = getSelfKillManager();
        if (killManager != null) {
            killManager.registerAllListeners(business);
        }
        DdsServiceManager serviceManager = getServiceManager();
        if (serviceManager != null) {
            serviceManager.registerAllListeners(business);
        }
        DdsNotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            notificationManager.registerAllListeners();
        }
        DdsComponentsManager componentsManager = getComponentsManager();
        if (componentsManager != null) {
            componentsManager.registerAllListeners();
        }
    }

    /**
     * Needs mContext, so it runs after init has set it; with notifyForDescendants false, only the
     * exact settings Uri triggers the observer.
     */
    private void registerConnbaseAuthorListener() {
        if (mContext == null) {
            DdsLogger.warn(TAG, "registerConnbaseAuthorListener error: context is null");
            return;
        }
        try {
            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(Settings.Global.getUriFor(
                    SETTINGS_GLOBAL_CONNBASE_AUTHORIZATION),
                    false, mConnbaseAuthorObserver);
        } catch (Exception e) {
            DdsLogger.error(TAG, "registerConnbaseAuthorListener error !", e);
        }
    }

    /**
     * Clears every pending message with this what code from the handler queue.
     */
    private void removeHandlerMessage(int what) {
        getHandler().removeMessages(what);
    }

    private void sendHandlerMessage(int what, int arg1, long delay) {
        // Removing first keeps at most one idle check pending at a time.
        removeHandlerMessage(what);
        Message message = getHandler().obtainMessage(what, arg1);
        getHandler().sendMessageDelayed(message, delay);
    }

    private void setLastBinderTime() {
        // Marks now as the latest use; checkBinderTime compares against it.
        mLastBinderTime = SystemClock.elapsedRealtime();
    }

    /**
     * Mirrors registerAllListeners with the same business and version conditions, so a listener
     * added there is removed here.
     */
    private void unregisterAllListeners() {
        if (isDdsVersionGte14()) {
            DdsProxyManager proxyManager = DdsProxyManager.getInstance();
            BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
            if (proxyManager.proxyManager != null && businessInfo != null) {
                try {
                    int business = businessInfo.getBusinessId();
                    Log.d("v_dfs_sdk".concat("DdsProxyManager"),
                            "unregisterAllListeners business: " + business);
                    if (business == 10 || business == 127
                            || business == BUSINESS_VDFS_DEMO
                            || business == 11
                            && DdsClient.getInstance().isDdsVersionGte21()) {
                        V3VdfsManager v3VdfsManager = V3VdfsManager.getInstance();
                        Log.d("v_dfs_sdk".concat("V3VdfsManager"),
                                "setInstantDataManager manager: null");
                        // Cleared before the remote unregister call, so it is null even if that
                        // call throws.
                        v3VdfsManager.instantDataManager = null;
                        proxyManager.proxyManager.unregisterImmDataListener(
                                businessInfo.getPackageName());
                    }
                } catch (RemoteException | RuntimeException e) {
                    DdsLogger.error("DdsProxyManager", "unregisterAllListeners error !", e);
                }
            } else {
                DdsLogger.warn("DdsProxyManager",
                        "unregisterAllListeners error: binder or businessInfo is null");
            }
            Log.d("v_dfs_sdk".concat("DdsProxyManager"), "updateBinder iBinder: null");
        }

        // Branch 3 stops after the instant-data part, as in registration.
        int sdkBranch = getSdkBranch();
        if (sdkBranch != SDK_BRANCH_1 && sdkBranch != SDK_BRANCH_2) {
            Log.d("v_dfs_sdk".concat(TAG), "sdk3.0 not need to unregisterAllListeners");
            return;
        }
        if (mBusinessInfo == null) {
            DdsLogger.warn(TAG, "unregisterAllListeners error: businessInfo is null");
            return;
        }
        int business = mBusinessInfo.getBusinessId();
        DdsDeviceManager deviceManager = getDeviceManager();
        if (deviceManager != null) {
            deviceManager.unregisterAllListeners(business);
        }
        DdsDataManager dataManager = getDataManager();
        if (dataManager != null) {
            dataManager.unregisterAllListeners(business);
        }
        DdsSelfKillManager killManager = getSelfKillManager();
        if (killManager != null) {
            killManager.unregisterAllListeners(business);
        }
        DdsServiceManager serviceManager = getServiceManager();
        if (serviceManager != null) {
            serviceManager.unregisterAllListeners(business);
        }
        DdsNotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            notificationManager.unregisterAllListeners();
        }
        DdsComponentsManager componentsManager = getComponentsManager();
        if (componentsManager != null) {
            componentsManager.unregisterAllListeners();
        }
    }

    /**
     * Removes the observer added by registerConnbaseAuthorListener; release calls it after
     * disconnecting.
     */
    private void unregisterConnbaseAuthorListener() {
        if (mContext == null) {
            DdsLogger.warn(TAG, "unregisterConnbaseAuthorListener error: context is null");
            return;
        }
        try {
            mContext.getContentResolver()
                    .unregisterContentObserver(mConnbaseAuthorObserver);
        } catch (Exception e) {
            DdsLogger.error(TAG, "unregisterConnbaseAuthorListener error !", e);
        }
    }

    /**
     * Settings.Global key read for the authorization state and watched by mConnbaseAuthorObserver.
     */
    private static final String SETTINGS_GLOBAL_CONNBASE_AUTHORIZATION = "app_auth_status";

    /**
     * Meta-data key in the service package's ApplicationInfo that holds its integer version.
     */
    private static final String VDFS_COWORK_VERSION_META_DATA = "vivo.vdfs.service.version";

    private static final int DDS_VERSION_7 = 7;

    private static final int DDS_VERSION_9 = 9;

    private static final int DDS_VERSION_10 = 10;

    private static final int DDS_VERSION_13 = 13;

    private static final int DDS_VERSION_14 = 14;

    private static final int DDS_VERSION_15 = 15;

    private static final int DDS_VERSION_16 = 16;

    private static final int DDS_VERSION_17 = 17;

    private static final int DDS_VERSION_21 = 21;

    private static final int DDS_VERSION_22 = 22;

    private static final int DDS_VERSION_23 = 23;

    private static final int DDS_VERSION_24 = 24;

    /**
     * State 1 is the only value isConnbaseAuthorized accepts; 0 is the default when the setting is
     * absent.
     */
    private static final int VALUE_CONNBASE_AUTHORIZATION_ON = 1;

    private static final int VALUE_CONNBASE_AUTHORIZATION_OFF = 0;

    /**
     * Business 128 is sent to branch 1 below version 14 and gets the instant-data listener, as
     * business 10 does.
     */
    public static final int BUSINESS_VDFS_DEMO = 128;

    private static final int CONNECT_TYPE_EMPTY = 0;

    private static final int DEVICE_TYPE_EMPTY = 0;

    /**
     * Built with getHandler, so onChange runs on the handler thread; it clears the cache and reads
     * the setting again, so the next isConnbaseAuthorized sees the new value.
     */
    private ContentObserver mConnbaseAuthorObserver = new ContentObserver(getHandler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d("v_dfs_sdk".concat(TAG), "ConnbaseAuthorObserver onChange");
            mConnbaseAuthorState = -1;
            getConnbaseAuthorState();
        }
    };

    public static int getConnbaseAppAuthStatus(Context context) {
        // When SdkConfig.connbaseAuthStatus is "yes" the setting is not read and 1 is returned;
        // otherwise the Settings.Global value is used, defaulting to 0 when absent.
        if (TextUtils.equals(SdkConfig.connbaseAuthStatus, "yes")) {
            return VALUE_CONNBASE_AUTHORIZATION_ON;
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                SETTINGS_GLOBAL_CONNBASE_AUTHORIZATION, VALUE_CONNBASE_AUTHORIZATION_OFF);
        }
    }

}

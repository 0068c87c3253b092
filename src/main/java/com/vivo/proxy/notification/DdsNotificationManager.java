/*
 * Bridges callers' notification listeners and outgoing messages to the SDK's NotificationManager.
 * This only works when the SDK branch is 3 and the DDS version check passes; otherwise each public
 * method logs and returns -12 or returns early. Each IDdsNotificationListener is wrapped in an
 * inner NotificationCallbackImpl, and the pair is kept in a concurrent map keyed by the wrapper.
 * Wrappers are registered with the manager under the business id read from DdsClient's
 * BusinessInfo at call time. unregisterAllListeners and registerAllListeners detach and replay all
 * stored wrappers without touching the map. On delivery, a wrapper looks itself up in the map and
 * forwards type and data to the caller.
 */
package com.vivo.proxy.notification;

import android.os.Bundle;
import android.util.Log;

import com.vivo.cowork.callback.INotificationListener;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.notification.NotificationManager;
import com.vivo.cowork.sdk.BusinessInfo;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.proxy.sdk.DdsClient;

import strings.MessageFormatter;

import maps.MapReverseLookup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kp.DdsLogger;

/**
 * 提供通知消息收发功能
 */
public class DdsNotificationManager extends BaseManager {

    private static final String TAG = "DdsNotificationManager";
    /**
     * Created lazily inside getInstance under the class lock.
     */
    private static volatile DdsNotificationManager sInstance = null;

    /**
     * Wrapper to caller listener, one wrapper per distinct listener. Only
     * unregisterNotificationListener removes entries, so the bulk methods can re-register
     * survivors.
     */
    private final Map<NotificationCallbackImpl, IDdsNotificationListener> mNotificationCallbacks;

    private DdsNotificationManager() {
        mNotificationCallbacks = new ConcurrentHashMap<>();
    }

    public static DdsNotificationManager getInstance() {
        // The lock is taken on every call, so the first concurrent callers still share a single
        // instance.
        synchronized (DdsNotificationManager.class) {
            if (sInstance == null) {
                sInstance = new DdsNotificationManager();
            }
        }
        return sInstance;
    }

    /**
     * 获取具体实现 manager
     */
    private NotificationManager getNotificationManager() {
        // Returns null for any branch but 3. Callers pair this with the support check and
        // null-check the result.
        int sdkBranch = DdsClient.getInstance().getSdkBranch();//sdk分支
        if (sdkBranch == 3) {
            return (NotificationManager) CoWorkClient.getInstance().getManager("NotificationManager");
        }
        return null;
    }

    /**
     * 检测 sdk 及 DDS 版本是否支持通知功能
     *
     * @return true 可以使用对应功能；false 不支持调用对应功能
     */
    private boolean isSupportNotificationManager() {
        // Both conditions must hold. Branch 3 with an older DDS, for example, makes every public
        // method here log and bail out.
        return DdsClient.getInstance().getSdkBranch() == 3
                && DdsClient.getInstance().isDdsVersionGte13();
    }

    /**
     * 将已保存的回调重新注册到 manager
     */
    public void registerAllListeners() {
        if (!isSupportNotificationManager()) {
            DdsLogger.log(TAG, "only sdk3.0 support method: registerAllListeners");
            return;
        }
        NotificationManager notificationManager = getNotificationManager();
        // The business id is read fresh on each call. When either it or the manager is missing,
        // nothing is registered and the method returns silently.
        BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
        if (notificationManager != null && businessInfo != null) {
            int business = businessInfo.getBusinessId();
            Log.d("v_dfs_sdk" + TAG, MessageFormatter.format("registerAllListeners business: ", business));
            for (NotificationCallbackImpl notificationCallback : mNotificationCallbacks.keySet()) {
                // Each stored wrapper is registered under the current business id, which may
                // differ from the id used when it was first added.
                notificationManager.registerNotificationListener(business,notificationCallback);
            }
        }
    }

    /**
     * 监听通知回调
     *
     * @return 错误码
     * @throws IllegalArgumentException listener 为空时抛出
     */
    public int registerNotificationListener(IDdsNotificationListener listener) {
        // Null is rejected before the support check, so it throws even where the feature is
        // unsupported.
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (!isSupportNotificationManager()) {
            DdsLogger.log(TAG, "only sdk3.0 support method: registerNotificationListener");
            // Unsupported setups return -12 without storing the listener, so registerAllListeners
            // never sees it.
            return -12;
        }
        NotificationCallbackImpl notificationCallback = null;
        // containsValue scans every value. A listener registered twice keeps its first wrapper,
        // which is passed to the service again.
        if (!mNotificationCallbacks.containsValue(listener)) {
            notificationCallback = new NotificationCallbackImpl();
            mNotificationCallbacks.put(notificationCallback, listener);
        } else {
            notificationCallback = (NotificationCallbackImpl) MapReverseLookup.getKey(mNotificationCallbacks, listener);
        }
        // The wrapper is stored before this point, so a missing manager or business info still
        // yields 0 and registerAllListeners can attach it later.
        NotificationManager notificationManager = getNotificationManager();
        BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
        if (notificationManager != null && businessInfo != null) {
            notificationManager.registerNotificationListener(businessInfo.getBusinessId(), notificationCallback);
        }
        return 0;
    }

    /**
     * 发送数据
     *
     * @return 错误码
     */
    public int sendMessage(String type, Bundle data) {
        // sendMessage never touches the listener map. It needs only the support check, the method
        // check and a manager.
        if (!isSupportNotificationManager()) {
            DdsLogger.log(TAG, "only sdk3.0 support method: sendMessage");
            return -12;
        }
        int errorCode = DdsClient.getInstance().checkManagerMethod("sendMessage");
        // Any non-zero code from checkManagerMethod is returned to the caller unchanged.
        if (errorCode != 0) {
            return errorCode;
        }
        NotificationManager notificationManager = getNotificationManager();
        BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
        if (notificationManager != null && businessInfo != null) {
            // Returns the manager's own result, tagged with the current business id.
            return notificationManager.sendMessage(businessInfo.getBusinessId(),type, data);
        }
        // -1 means the call passed both checks, but no manager or no business info was available.
        return -1;
    }

    /**
     * 从 manager 注销所有已保存的回调
     */
    public void unregisterAllListeners() {
        if (!isSupportNotificationManager()) {
            DdsLogger.log(TAG, "only sdk3.0 support method: unregisterAllListeners");
            return;
        }
        NotificationManager notificationManager = getNotificationManager();
        BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
        if (notificationManager != null && businessInfo != null) {
            int business = businessInfo.getBusinessId();
            Log.d("v_dfs_sdk" + TAG, MessageFormatter.format("unregisterAllListeners business: ", business));
            // Wrappers stay in the map, so a following registerAllListeners restores exactly this
            // set.
            for (NotificationCallbackImpl notificationCallback : mNotificationCallbacks.keySet()) {
                notificationManager.unregisterNotificationListener(business,notificationCallback);
            }
        }
    }

    /**
     * 注销通知回调
     *
     * @return 错误码
     */
    public int unregisterNotificationListener(IDdsNotificationListener listener) {
        // Null is rejected before the support check, as in registerNotificationListener.
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (!isSupportNotificationManager()) {
            DdsLogger.log(TAG, "only sdk3.0 support method: unregisterNotificationListener");
            return -12;
        }
        NotificationCallbackImpl notificationCallback = null;
        // An unknown listener leaves notificationCallback null, which skips the service call below
        // while still returning 0.
        if (mNotificationCallbacks.containsValue(listener)) {
            notificationCallback = (NotificationCallbackImpl) MapReverseLookup.getKey(mNotificationCallbacks, listener);
            if (notificationCallback != null) {
                mNotificationCallbacks.remove(notificationCallback);
            }
        }
        // Without a connection, the stored wrapper is still removed (so registerAllListeners does
        // not restore it), only the service is not called, and 0 is returned.
        if (DdsClient.getInstance().isServiceConnected()) {
            NotificationManager notificationManager = getNotificationManager();
            BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
            if (notificationManager != null && businessInfo != null && notificationCallback != null) {
                notificationManager.unregisterNotificationListener(businessInfo.getBusinessId(), notificationCallback);
            }
        }
        return 0;
    }

    /**
     * @see INotificationListener
     */
    public class NotificationCallbackImpl implements INotificationListener {
        /**
         * The private constructor leaves creation to the outer class. Object identity serves as
         * the map key, so each wrapper is a distinct entry.
         */
        private NotificationCallbackImpl() {}

        @Override
        public void onReceive(String type, Bundle data) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                IDdsNotificationListener iDdsNotification;
                // A wrapper whose entry was removed by unregisterNotificationListener finds null
                // here and drops the message.
                if (mNotificationCallbacks != null
                        && (iDdsNotification = mNotificationCallbacks.get(this)) != null) {
                    iDdsNotification.onReceive(type, data);
                }
            } catch (Exception e) {
                // Exceptions from the caller's listener are logged and kept from the service.
                DdsLogger.logError(TAG, "onReceive error !", e);
            }
        }
    }

    /**
     * 类型
     */
    public static final String KEY_TYPE = "type";
    /**
     * 包名
     */
    public static final String KEY_PACKAGE_NAME = "packageName";
    /**
     * 应用名
     */
    public static final String KEY_APP_NAME = "appName";
    /**
     * 标题
     */
    public static final String KEY_TITLE = "title";
    /**
     * 文本
     */
    public static final String KEY_TEXT = "text";
    /**
     * 时间
     */
    public static final String KEY_STAMP = "stamp";
    /**
     * 发送方设备
     */
    public static final String KEY_SENDER_DEVICE = "senderDevice";
    /**
     * 消息id
     */
    public static final String KEY_MSG_ID = "msgId";

}

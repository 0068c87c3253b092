/*
 * Wraps a components service for remote data sending, remote activity start and stop, and remote
 * result callbacks, and is reached through the singleton from getInstance. Each public call first
 * checks its arguments (-2), then support, meaning SDK branch 3 plus isDdsVersionGte23 (-12), then
 * a client check where one applies, then fetches the manager (-1 if null) before delegating.
 * Caller callbacks are wrapped in DdsComponentsCallbackImpl instances held in a map, one wrapper
 * per callback carrying its business IDs. The service calls the wrapper, which finds its caller in
 * that map, and registerAllListeners and unregisterAllListeners replay the map against the
 * manager.
 */
package com.vivo.proxy.components;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.cowork.callback.IComponentsCallback;
import com.vivo.cowork.components.ComponentsInfo;
import com.vivo.cowork.components.ComponentsManager;
import com.vivo.cowork.components.ResultData;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.sdk.BusinessInfo;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.proxy.sdk.DdsClient;
import com.vivo.proxy.util.DdsDeviceIdUtils;

import format.MessageFormatter;

import kp.DdsLogger;

import common.MapReverseLookup;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import logging.SdkLogger;

public class DdsComponentsManager extends BaseManager {
    /**
     * Used as the log tag, and prefixed with "v_dfs_sdk" for the Log.d calls in the bulk register
     * and unregister methods.
     */
    private static final String TAG = "DdsComponentsManager";

    /**
     * 单例
     */
    private static volatile DdsComponentsManager singleton;

    /**
     * Maps each wrapper handed to ComponentsManager to the caller's callback. The wrapper does not
     * override equals, so keys match by identity. registerRemoteCallback keeps one wrapper per
     * distinct callback, and each wrapper records the business IDs it was registered under.
     */
    private final Map<DdsComponentsCallbackImpl, IDdsComponentsCallback> mComponentsCallbacks =
            new ConcurrentHashMap<>();

    /**
     * Private, so getInstance is the only source of an instance.
     */
    private DdsComponentsManager() {
    }

    /**
     * Returns null for any branch other than 3, and every caller turns that null into -1 or a
     * silent return.
     */
    private ComponentsManager getComponentsManager() {
        if (DdsClient.getInstance().getSdkBranch() == 3) {
            return (ComponentsManager) CoWorkClient.getInstance().getManager("ComponentsManager");
        }
        return null;
    }

    /**
     * Inner rather than static so onResultData can read the outer map, and the wrapper stays the
     * key that the service sees for one caller callback.
     */
    public class DdsComponentsCallbackImpl implements IComponentsCallback {
        /**
         * Backed by a ConcurrentHashMap, so a business ID added twice is stored once. The bulk
         * methods can also iterate while register or unregister changes the set without a
         * ConcurrentModificationException.
         */
        private final Set<Integer> mBusinessIds =
                Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

        /**
         * Private, so only registerRemoteCallback creates wrappers.
         */
        private DdsComponentsCallbackImpl() {
        }

        @Override
        public void onResultData(ResultData resultData, Bundle bundle) {
            // Runs before the lookup, so it happens even when no caller callback is mapped
            // anymore.
            DdsClient.getInstance().checkManagerCallback();
            try {
                if(mComponentsCallbacks != null) {
                    // Looks itself up by identity; after unRegisterRemoteCallback has removed the
                    // entry this yields null and the result is dropped.
                    IDdsComponentsCallback ddsComponentsCallback = mComponentsCallbacks.get(this);
                    if(ddsComponentsCallback != null) {
                        ddsComponentsCallback.onResultData(resultData, bundle);
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown by the caller's callback are logged and swallowed here, so
                // they never reach the service that delivered the result.
                SdkLogger.error(TAG, "onReceive error !", e);
            }
        }
    }

    /**
     * Creation happens under the class lock, so concurrent first calls still end with one shared
     * instance.
     */
    public static DdsComponentsManager getInstance() {
        synchronized (DdsComponentsManager.class) {
            if (singleton == null) {
                singleton = new DdsComponentsManager();
            }
        }
        return singleton;
    }

    /**
     * 是否支持组件服务
     *
     * @return true:支持 false:不支持
     */
    private boolean isSupportComponentsManager() {
        return DdsClient.getInstance().getSdkBranch() == 3
                && DdsClient.getInstance().isDdsVersionGte23();
    }

    /**
     * 是否支持监听器的批量注册与注销
     *
     * @return true:支持 false:不支持
     */
    private boolean isSupportNotificationManager() {
        return DdsClient.getInstance().getSdkBranch() == 3
                && DdsClient.getInstance().isDdsVersionGte23();
    }

    /**
     * 发送远端的消息到某个远端设备的业务端
     * @param deviceId
     * @param bizId
     * @param bundle
     * @return 0：成功， -1：组件服务未启动 -2：参数为空 -12:当前不支持
     */
    public int sendRemoteData(String deviceId, int bizId, Bundle bundle) {
        // Checks run in a fixed order, so an empty deviceId returns -2 even on an unsupported
        // branch, where -12 would otherwise come back.
        if (TextUtils.isEmpty(deviceId) || bizId <= 0) {
            DdsLogger.warn(TAG, "argument is illegal");
            return -2;
        }

        if (!isSupportComponentsManager()) {
            DdsLogger.warn(TAG, "sdk not support method: sendStateData");
            return -12;
        }

        // The client check is keyed by "sendStateData", and any nonzero code it gives is returned
        // unchanged, so codes beyond those listed above can reach the caller.
        int result = DdsClient.getInstance().checkManagerMethod("sendStateData");
        if (result != 0) {
            DdsLogger.warn(TAG, "result is not SUCCESS");
            return result;
        }

        ComponentsManager mManager = getComponentsManager();
        if (mManager == null) {
            return -1;
        }
        // 有BLE设备ID时优先使用，否则使用原始deviceId
        String bleAddress = DdsDeviceIdUtils.getInstance().getBleDeviceId(deviceId);
        // If getBleDeviceId returns null or "" for "dev1", then "dev1" itself goes to the manager;
        // if it returns "ble1", "ble1" is used.
        return mManager.sendRemoteData(TextUtils.isEmpty(bleAddress) ? deviceId : bleAddress, bizId, bundle);
    }

    /**
     * 启动远端Activity
     * @param deviceId 目标deviceId
     * @param info 组件信息
     * @param extras 透传参数可以为空
     * 0：成功， -1：组件服务未启动 -2：参数为空 -12:当前不支持
     */
    public int startRemoteActivity(String deviceId, ComponentsInfo info, Bundle extras) {
        // Only deviceId and info are required; extras may be null and there is no business ID to
        // check.
        if (TextUtils.isEmpty(deviceId) || info == null) {
            DdsLogger.warn(TAG, "argument is illegal");
            return -2;
        }

        if (!isSupportComponentsManager()) {
            DdsLogger.warn(TAG, "sdk not support method: startRemoteActivity");
            return -12;
        }

        int result = DdsClient.getInstance().checkManagerMethod("startRemoteActivity");
        if (result != 0) {
            DdsLogger.warn(TAG, "result is not SUCCESS");
            return result;
        }

        ComponentsManager mManager = getComponentsManager();
        if (mManager == null) {
            return -1;
        }

        // 有BLE设备ID时优先使用，否则使用原始deviceId
        String bleAddress = DdsDeviceIdUtils.getInstance().getBleDeviceId(deviceId);
        return mManager.startRemoteActivity(TextUtils.isEmpty(bleAddress) ? deviceId : bleAddress, info, extras);
    }

    /**
     * 关闭远端Activity
     * @param deviceId 目标deviceId
     * @param bizId
     * @param extras 透传参数可以为空
     * @return 0：成功， -1：组件服务未启动 -2：参数为空 -12:当前不支持
     */
    public int stopRemoteActivity(String deviceId, int bizId, Bundle extras) {
        // bizId must be positive, so 0 or -3 gives -2 before any support check.
        if (TextUtils.isEmpty(deviceId) || bizId <= 0) {
            DdsLogger.warn(TAG, "argument is illegal");
            return -2;
        }

        if (!isSupportComponentsManager()) {
            DdsLogger.warn(TAG, "sdk not support method: stopRemoteActivity");
            return -12;
        }

        int result = DdsClient.getInstance().checkManagerMethod("stopRemoteActivity");
        if (result != 0) {
            DdsLogger.warn(TAG, "result is not SUCCESS");
            return result;
        }

        ComponentsManager mManager = getComponentsManager();
        if (mManager == null) {
            return -1;
        }

        // 有BLE设备ID时优先使用，否则使用原始deviceId
        String bleAddress = DdsDeviceIdUtils.getInstance().getBleDeviceId(deviceId);
        return mManager.stopRemoteActivity(TextUtils.isEmpty(bleAddress) ? deviceId : bleAddress, bizId, extras);
    }

    /**
     * 注册远端消息状态回调
     * @param businessId
     * @param callback
     *
     * @return 0：成功， -1：失败；-2：参数为空 -12:当前不支持
     */
    public int registerRemoteCallback(int businessId, IDdsComponentsCallback callback) {
        // No client method check runs here, unlike the send and start/stop methods.
        if (callback == null || businessId <= 0) {
            DdsLogger.warn(TAG, "sdk registerRemoteCallback callback is null");
            return -2;
        }

        if (!isSupportComponentsManager()) {
            DdsLogger.warn(TAG, "sdk not support method: registerCallback");
            return -12;
        }

        DdsComponentsCallbackImpl businessCallback;
        // A known callback reuses its wrapper: register(5, cb) and then register(7, cb) leave one
        // wrapper holding {5, 7}, and the manager gets the same wrapper both times.
        if (!mComponentsCallbacks.containsValue(callback)) {
            businessCallback = new DdsComponentsCallbackImpl();
            mComponentsCallbacks.put(businessCallback, callback);
        } else {
            businessCallback =
                    (DdsComponentsCallbackImpl) MapReverseLookup.findKeyByValue(mComponentsCallbacks, callback);
        }

        // The ID is recorded before the manager is fetched, so a -1 result still keeps it, and
        // registerAllListeners will later register it.
        if (businessCallback != null) {
            businessCallback.mBusinessIds.add(businessId);
        }

        ComponentsManager mManager = getComponentsManager();
        if (mManager == null) {
            return -1;
        }
        // The manager receives the wrapper, not the caller's callback, so results come back
        // through onResultData and the map lookup.
        return mManager.registerRemoteCallback(businessId, businessCallback);
    }

    /**
     * 解注册远端消息的回调，对应registerRemoteCallback注册的远端消息回调
     * @param businessId
     * @param callback
     * @return 0：成功， -1：组件服务未启动 -2：参数为空 -12:当前不支持
     */
    public int unRegisterRemoteCallback(int businessId, IDdsComponentsCallback callback) {
        if (callback == null || businessId <= 0) {
            DdsLogger.warn(TAG, "sdk unRegisterRemoteCallback callback is null");
            return -2;
        }

        if (!isSupportComponentsManager()) {
            DdsLogger.warn(TAG, "sdk not support method: unRegisterCallback");
            return -12;
        }

        // Unregistering checks the service connection instead of running checkManagerMethod.
        if (!DdsClient.getInstance().isServiceConnected()) {
            return -1;
        }

        DdsComponentsCallbackImpl businessCallback = null;
        // The business ID is removed before the manager is checked, so it is dropped even when -1
        // is returned. The entry goes once no other business ID shares its wrapper. An
        // unknown callback yields -1, not -2.
        if (mComponentsCallbacks.containsValue(callback)) {
            businessCallback =
                    (DdsComponentsCallbackImpl) MapReverseLookup.findKeyByValue(mComponentsCallbacks, callback);
            if (businessCallback != null) {
                businessCallback.mBusinessIds.remove(businessId);
                if (businessCallback.mBusinessIds.isEmpty()) {
                    mComponentsCallbacks.remove(businessCallback);
                }
            }
        }

        ComponentsManager mManager = getComponentsManager();
        if (mManager == null || businessCallback == null) {
            return -1;
        }
        // The same wrapper instance that was registered is passed, which lets the manager match
        // the earlier registration.
        return mManager.unRegisterRemoteCallback(businessId, businessCallback);
    }


    /**
     * 注册所有的监听器
     */
    public void registerAllListeners() {
        // Unsupported, missing manager and missing business info all return without a result code,
        // so callers cannot tell whether anything was registered.
        if (!isSupportNotificationManager()) {
            DdsLogger.warn(TAG, "only sdk3.0 support method: registerAllListeners");
            return;
        }

        ComponentsManager mManager = getComponentsManager();
        BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
        if (mManager == null || businessInfo == null) {
            return;
        }

        // The client's business ID is only logged; the IDs stored in each wrapper decide what is
        // registered.
        int businessId = businessInfo.getBusinessId();
        String message = MessageFormatter.format("registerAllListeners business: ", businessId);
        Log.d("v_dfs_sdk".concat(TAG), message);
        // The live key set of the concurrent map, so wrappers added or removed during the loop may
        // or may not be visited, and no exception is thrown.
        Set<DdsComponentsCallbackImpl> ddsComponentsCallbacks = mComponentsCallbacks.keySet();
        // Every stored wrapper is registered under the IDs given to registerRemoteCallback.
        // Per-call results are ignored.
        for (DdsComponentsCallbackImpl callback : ddsComponentsCallbacks) {
            for (Integer id : callback.mBusinessIds) {
                mManager.registerRemoteCallback(id, callback);
            }
        }
    }

    /**
     * 注销所有的监听器
     */
    public void unregisterAllListeners() {
        // Neither the map nor any wrapper's ID set is cleared, so a later registerAllListeners
        // registers the same wrappers and IDs again.
        if (!isSupportNotificationManager()) {
            DdsLogger.warn(TAG, "only sdk3.0 support method: unregisterAllListeners");
            return;
        }

        ComponentsManager mManager = getComponentsManager();
        BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
        if (mManager == null|| businessInfo == null) {
            return;
        }

        int businessId = businessInfo.getBusinessId();
        String message = MessageFormatter.format("unregisterAllListeners business: ", businessId);
        Log.d("v_dfs_sdk".concat(TAG), message);
        Set<DdsComponentsCallbackImpl> ddsComponentsCallbacks = mComponentsCallbacks.keySet();
        for (DdsComponentsCallbackImpl callback : ddsComponentsCallbacks) {
            for (Integer id : callback.mBusinessIds) {
                // Results of each unregister call are discarded, so one failing ID does not stop
                // the rest.
                mManager.unRegisterRemoteCallback(id, callback);
            }
        }
    }

}

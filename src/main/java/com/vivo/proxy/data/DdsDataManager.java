/*
 * Routes distributed data calls to whichever SDK branch DdsClient reports. Branch 1 goes to
 * VdfsManager, ImmDataManager and DistributedDeviceManager, branch 2 goes to a
 * DistributedInsDataManager from CoWorkKit, and branch 3 goes to one from CoWorkClient or, when
 * the DDS version is at least 14, to the V3 managers. Most public methods run in the same order:
 * read the branch, reject an unsupported branch (-12, null or false), stop on a nonzero
 * DdsClient.checkManagerMethod result, dispatch, and otherwise fall back to -1. Caller listeners
 * are never given to the service directly. Each one is wrapped once per event kind, and the three
 * wrapper-to-listener maps are the shared state that registration, bulk re-registration,
 * unregistration and the wrappers' event methods all read.
 */
package com.vivo.proxy.data;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.cowork.callback.IAccountTrafficListener;
import com.vivo.cowork.callback.ICloudServerStateListener;
import com.vivo.cowork.callback.IInstantDataListener;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.distributed.data.DistributedInsDataManager;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.cowork.sdk.CoWorkKit;
import com.vivo.proxy.IVProxyManager;
import com.vivo.proxy.sdk.DdsClient;
import com.vivo.proxy.util.DdsDeviceIdUtils;
import com.vivo.vdfs.data.bean.ImmDataBean;
import com.vivo.vdfs.sdk.DistributedDeviceManager;
import com.vivo.vdfs.sdk.DistributedSDKHelper;
import com.vivo.vdfs.sdk.IImmDataGenerator;
import com.vivo.vdfs.sdk.IImmDataListener;
import com.vivo.vdfs.sdk.ImmDataManager;
import com.vivo.vdfs.sdk.VdfsManager;

import fp.MessageFormatter;
import gp.MapReverseLookup;
import hp.LogPrefixBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.V3ImmDataManager;
import jp.V3VdfsManager;

import kp.DdsLogger;

/**
 * Singleton, so every caller shares the same three wrapper maps and sees the same set of
 * registered listeners.
 */
public class DdsDataManager extends BaseManager {

    /**
     * Log.d calls prefix this with "v_dfs_sdk" to form the actual log tag.
     */
    private static final String TAG = "DdsDataManager";

    /**
     * Assigned only inside getInstance under the class lock; volatile makes the written reference
     * visible to the unlocked read at the return.
     */
    private static volatile DdsDataManager sInstance;

    /**
     * Maps each wrapper handed to the service to the caller listener it forwards to. Keys are
     * wrapper instances compared by identity, since the wrappers define no equals. Because
     * registerInstantDataListener reuses the wrapper found by value, each caller listener has at
     * most one wrapper here.
     */
    private final Map<V2InstantDataCallbackImpl, IDdsInsDataListener> mV2InstantDataCallbacks = new ConcurrentHashMap();
    /**
     * Same scheme for traffic-limit events; entries are added only when isDdsVersionGte9 is true
     * at registration time.
     */
    private final Map<V2AccountTrafficCallbackImpl, IDdsInsDataListener> mV2AccountTrafficCallbacks = new ConcurrentHashMap();
    /**
     * Same scheme for cloud-server state events, also filled only on version 9 and above.
     */
    private final Map<V2CloudServerStateCallbackImpl, IDdsInsDataListener> mV2CloudServerStateCallbacks = new ConcurrentHashMap();

    private DdsDataManager() {
        // no-op
    }

    /**
     * The null check and construction both run under the class lock on every call, so concurrent
     * first calls cannot create two instances.
     */
    public static DdsDataManager getInstance() {
        synchronized (DdsDataManager.class) {
            if (sInstance == null) {
                sInstance = new DdsDataManager();
            }
        }
        return sInstance;
    }

    /**
     * Looks up the manager registered as "DistributedInstantData": from CoWorkKit on branch 2,
     * from CoWorkClient on branch 3, and null on any other branch. Every caller checks the result
     * for null.
     */
    private DistributedInsDataManager getV2DataManager() {
        int version = DdsClient.getInstance().getSdkBranch();
        DistributedInsDataManager manager = null;
        if (version == 2) {
            manager = (DistributedInsDataManager) CoWorkKit.getInstance().getKitService(
                    "DistributedInstantData");
        } else if (version == 3) {
            manager = (DistributedInsDataManager) CoWorkClient.getInstance().getManager(
                    "DistributedInstantData");
        }
        return manager;
    }

    /**
     * Answers false on branch 1, on any nonzero method check, or when no manager is found;
     * otherwise returns the manager's own answer.
     */
    public boolean isCloudServerConnected() {
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: isCloudServerConnected");
            return false;
        }

        int methodState = DdsClient.getInstance().checkManagerMethod("isCloudServerConnected");
        if (methodState != 0) {
            return false;
        }

        if (version == 2 || version == 3) {
            DistributedInsDataManager manager = getV2DataManager();
            if (manager != null) {
                return manager.isCloudServerConnected();
            }
        }
        return false;
    }

    /**
     * Returns -12 on branch 1 and the check code when it is nonzero. On branches 2 and 3 it
     * returns 0 once the check passes, even if no manager was found, so the outcome of the manager
     * call is never reflected in the result. Any other branch gives -1.
     */
    public int queryTraffic(int business) {
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: queryTraffic");
            return -12;
        }

        int methodCheck = DdsClient.getInstance().checkManagerMethod("queryTraffic");
        if (methodCheck != 0) {
            return methodCheck;
        }

        if (version == 2 || version == 3) {
            DistributedInsDataManager manager = getV2DataManager();
            if (manager != null) {
                manager.queryTraffic(business);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Attaches every stored wrapper to the service for the given business without changing the
     * maps. It has no method check, and on branch 1 or with no manager it does nothing.
     */
    public void registerAllListeners(int business) {
        String msg = MessageFormatter.format("registerAllListeners business: ", business);
        Log.d("v_dfs_sdk".concat(TAG), msg);
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: registerAllListeners");
        } else if (version == 2 || version == 3) {
            DistributedInsDataManager manager = getV2DataManager();
            if (manager != null) {
                // The maps keep no business, so every wrapper is registered under the business
                // passed here, whatever business it was first registered with.
                for (V2InstantDataCallbackImpl callbackImpl : mV2InstantDataCallbacks.keySet()) {
                    manager.registerInstantDataListener(business, callbackImpl);
                }
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    for (V2AccountTrafficCallbackImpl callbackImpl : mV2AccountTrafficCallbacks.keySet()) {
                        manager.registerTrafficListener(business, callbackImpl);
                    }
                    for (V2CloudServerStateCallbackImpl callbackImpl : mV2CloudServerStateCallbacks.keySet()) {
                        manager.registerCloudServerStateListener(business, callbackImpl);
                    }
                }
            }
        }
    }

    /**
     * Stores the caller's listener in the maps before the service is contacted. So even with no
     * manager available it is kept, and a later registerAllListeners can attach it. After the null
     * check it returns 0 on every branch except 1, including branches outside 1 to 3 where nothing
     * is done.
     */
    public int registerInstantDataListener(int business, IDdsInsDataListener callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: registerInstantDataListener");
            return -12;
        }
        if (version == 2 || version == 3) {
            String msg = "registerInstantDataListener, business: " + business + ", callback: " + callback;
            Log.d("v_dfs_sdk".concat(TAG), msg);
            V2InstantDataCallbackImpl dataCallback = null;
            V2AccountTrafficCallbackImpl trafficCallback = null;
            V2CloudServerStateCallbackImpl stateCallback = null;

            // A listener that is already stored keeps its existing wrapper, so registering it
            // twice adds no second entry; the service is then handed the same wrapper again.
            if (!mV2InstantDataCallbacks.containsValue(callback)) {
                dataCallback = new V2InstantDataCallbackImpl();
                mV2InstantDataCallbacks.put(dataCallback, callback);
            } else {
                dataCallback = (V2InstantDataCallbackImpl) MapReverseLookup.keyOf(mV2InstantDataCallbacks, callback);
            }

            // Below version 9 the traffic and cloud-state wrappers stay null and are neither
            // stored nor registered.
            if (DdsClient.getInstance().isDdsVersionGte9()) {
                if (!mV2AccountTrafficCallbacks.containsValue(callback)) {
                    trafficCallback = new V2AccountTrafficCallbackImpl();
                    mV2AccountTrafficCallbacks.put(trafficCallback, callback);
                } else {
                    trafficCallback = (V2AccountTrafficCallbackImpl) MapReverseLookup.keyOf(
                            mV2AccountTrafficCallbacks, callback);
                }

                if (!mV2CloudServerStateCallbacks.containsValue(callback)) {
                    stateCallback = new V2CloudServerStateCallbackImpl();
                    mV2CloudServerStateCallbacks.put(stateCallback, callback);
                } else {
                    stateCallback = (V2CloudServerStateCallbackImpl) MapReverseLookup.keyOf(
                            mV2CloudServerStateCallbacks, callback);
                }
            }

            // The service gets the stored wrapper instances, which are the ones
            // unregisterInstantDataListener later finds through the maps and detaches.
            DistributedInsDataManager manager = getV2DataManager();
            if (manager != null) {
                manager.registerInstantDataListener(business, dataCallback);
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    manager.registerTrafficListener(business, trafficCallback);
                    manager.registerCloudServerStateListener(business, stateCallback);
                }
            }
        }
        return 0;
    }

    /**
     * Immediate-data calls reverse the branch rules of the instant-data calls. Branch 2 is
     * rejected with -12 before the method check, branch 1 uses VdfsManager, and branch 3 needs a
     * DDS version of at least 14.
     */
    public int requestCancelImmData(ImmDataBean data) {
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 2) {
            DdsLogger.warn(TAG, "sdk2.0 not support method: requestCancelImmData");
            return -12;
        }

        int methodCheck = DdsClient.getInstance().checkManagerMethod("requestCancelImmData");
        if (methodCheck != 0) {
            return methodCheck;
        }

        if (version == 1) {
            VdfsManager.getInstance().cancelRequest(data);
            return 0;
        }

        // Branch 3 below version 14 falls through to -1, as does any branch outside 1 to 3.
        if (version == 3 && DdsClient.getInstance().isDdsVersionGte14()) {
            V3VdfsManager.getInstance().cancelRequest(data);
            return 0;
        }
        return -1;
    }

    /**
     * Returns the string produced by the branch's manager. Every rejection, including a nonzero
     * method check, yields null rather than a code, so a caller cannot tell the causes apart.
     */
    public String requestImmData(ImmDataBean data, IImmDataListener listener) {
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 2) {
            DdsLogger.warn(TAG, "sdk2.0 not support method: requestImmData");
            return null;
        }

        int methodCheck = DdsClient.getInstance().checkManagerMethod("requestImmData");
        if (methodCheck != 0) {
            return null;
        }

        if (version == 1) {
            return VdfsManager.getInstance().requestImmData(data, listener);
        }

        if (version == 3 && DdsClient.getInstance().isDdsVersionGte14()) {
            return V3VdfsManager.getInstance().requestImmData(data, listener);
        }
        return null;
    }

    /**
     * Follows the same branch rules as requestCancelImmData. On branch 3 it calls V3VdfsManager's
     * proxyManager field directly and logs under that class's tag. A null proxyManager is skipped
     * and an exception is logged, and 0 is returned either way.
     */
    public int respondBleData(ImmDataBean data) {
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 2) {
            DdsLogger.warn(TAG, "sdk2.0 not support method: respondBleData");
            return -12;
        }

        int methodCheck = DdsClient.getInstance().checkManagerMethod("respondBleData");
        if (methodCheck != 0) {
            return methodCheck;
        }

        if (version == 1) {
            VdfsManager.getInstance().respondBleData(data);
            return 0;
        }

        if (version == 3 && DdsClient.getInstance().isDdsVersionGte14()) {
            V3VdfsManager vdfsManager = V3VdfsManager.getInstance();
            try {
                String msg = "respondBleData data: " + data + " manager: " + vdfsManager.proxyManager;
                Log.d("v_dfs_sdk".concat("V3VdfsManager"), msg);
                IVProxyManager proxyManager = vdfsManager.proxyManager;
                if (proxyManager != null) {
                    proxyManager.respondBleData(data);
                }
            } catch (Exception e) {
                DdsLogger.error("V3VdfsManager", "respondBleData error !", e);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Same dispatch and return codes as requestCancelImmData: -12 on branch 2, the check code, 0
     * once handed to the branch's manager, else -1.
     */
    public int respondImmData(ImmDataBean data) {
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 2) {
            DdsLogger.warn(TAG, "sdk2.0 not support method: respondImmData");
            return -12;
        }

        int methodCheck = DdsClient.getInstance().checkManagerMethod("respondImmData");
        if (methodCheck != 0) {
            return methodCheck;
        }

        if (version == 1) {
            VdfsManager.getInstance().respondImmData(data);
            return 0;
        }

        if (version == 3 && DdsClient.getInstance().isDdsVersionGte14()) {
            V3VdfsManager.getInstance().respondImmData(data);
            return 0;
        }
        return -1;
    }

    /**
     * Returns -12 on branch 1, the check code, the manager's own code, or -1 when no manager is
     * found. From version 9 on, connectType 64 is sent as a byte array beside the bundle, and
     * other types go through send with the type. Below version 9 the connect type is dropped and
     * only the bundle is sent.
     */
    public int sendData(int business, String deviceId, int connectType, Bundle data) {
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: sendData");
            return -12;
        }

        int methodCheck = DdsClient.getInstance().checkManagerMethod("sendData");
        if (methodCheck != 0) {
            return methodCheck;
        }

        if (version == 2
                || version == 3) {
            DistributedInsDataManager manager = getV2DataManager();
            if (manager != null) {
                // Outbound calls use the BLE id on branch 3 as well, while ids on incoming events
                // for branch 3 are turned into conn-center ids by convertDeviceId.
                String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(deviceId);
                String msg = LogPrefixBuilder.append(deviceId,
                        new StringBuilder("sendData, business: ").append(business).append(", dFlag: "),
                        ", bDFlag: ").append(DdsLogger.mask(bleDeviceId)).append(", connectType: ")
                        .append(connectType).toString();
                Log.d("v_dfs_sdk".concat(TAG), msg);
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    // The caller's bundle is changed in place, so it must be non-null on this
                    // path. For example, a bundle holding bytes under "data" is sent with those
                    // bytes as the separate array, "data" set to null and an int connectType of 64
                    // added. If the key holds no bytes, dataByte is null and only connectType is
                    // added.
                    if (connectType == 64) {
                        byte[] dataByte = data.getByteArray("data");
                        if (dataByte != null) {
                            data.putByteArray("data", null);
                        }
                        data.putInt("connectType", 64);
                        return manager.sendDataByByte(business, bleDeviceId, data, dataByte);
                    } else {
                        return manager.send(business, bleDeviceId, connectType, data);
                    }
                } else {
                    return manager.sendData(business, bleDeviceId, data);
                }
            }
        }
        return -1;
    }

    /**
     * Rejects branch 2 with -12. The BLE id is then computed and the call logged, including the
     * plain message text, before the branch dispatch, so the log line appears even when the call
     * ends in -1.
     */
    public int sendDataByConnBase(String deviceId, String message) {
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 2) {
            DdsLogger.warn(TAG, "sdk2.0 not support method: sendDataByConnBase");
            return -12;
        }

        int methodCheck = DdsClient.getInstance().checkManagerMethod("sendDataByConnBase");
        if (methodCheck != 0) {
            return methodCheck;
        }

        String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(deviceId);
        String msg = LogPrefixBuilder.append(deviceId,
                new StringBuilder("sendDataByConnBase, business: ").append(DdsClient.getInstance().getBusiness())
                        .append(", dFlag: "), ", bDFlag: ").append(DdsLogger.mask(bleDeviceId))
                .append(", data: ").append(message).toString();
        Log.d("v_dfs_sdk".concat(TAG), msg);

        // This is the only path of this method that catches an exception from the send and reports
        // it as -1.
        if (version == 1) {
            DistributedDeviceManager manager = DistributedSDKHelper.getInstance()
                    .getDistributedDeviceManager();
            if (manager != null) {
                try {
                    manager.sendData(bleDeviceId, message);
                    return 0;
                } catch (Exception e) {
                    DdsLogger.error(TAG, "sendDataByConnBase error !", e);
                }
            }
            // Returns -1 when the manager is null or the send threw.
            return -1;
        }

        // Fetches the manager from CoWorkClient directly, the same source getV2DataManager uses on
        // branch 3, and returns 0 even if none is found.
        if (version == 3 && DdsClient.getInstance().isDdsVersionGte14()) {
            DistributedInsDataManager manager = (DistributedInsDataManager) CoWorkClient.
                    getInstance().getManager("DistributedInstantData");
            if (manager != null) {
                manager.sendDataByConnBase(bleDeviceId, message);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Unlike the other immediate-data calls, this one makes no checkManagerMethod step. On branch
     * 3 it writes V3ImmDataManager's generator field directly, so a later call replaces the
     * earlier generator.
     */
    public int setImmDataGenerator(IImmDataGenerator generator) {
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 2) {
            DdsLogger.warn(TAG, "sdk2.0 not support method: setImmDataGenerator");
            return -12;
        }

        if (version == 1) {
            ImmDataManager.getInstance().setImmDataGenerator(generator);
            return 0;
        }

        if (version == 3 && DdsClient.getInstance().isDdsVersionGte14()) {
            V3ImmDataManager immDataManager = V3ImmDataManager.getInstance();
            String msg = "setImmDataGenerator generator: " + generator;
            Log.d("v_dfs_sdk".concat("V3ImmDataManager"), msg);
            immDataManager.generator = generator;
            return 0;
        }
        return -1;
    }

    /**
     * Detaches every stored wrapper from the service for the business but leaves the maps intact,
     * so registerAllListeners can attach the same wrappers again. On branch 1 or with no manager
     * it does nothing.
     */
    public void unregisterAllListeners(int business) {
        String msg = MessageFormatter.format("unregisterAllListeners business: ", business);
        Log.d("v_dfs_sdk".concat(TAG), msg);
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: unregisterAllListeners");
        } else if (version == 2 || version == 3) {
            DistributedInsDataManager manager = getV2DataManager();
            if (manager != null) {
                // As when registering, every wrapper is detached under the single business passed
                // in.
                for (V2InstantDataCallbackImpl callbackImpl : mV2InstantDataCallbacks.keySet()) {
                    manager.unregisterInstantDataListener(business, callbackImpl);
                }
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    for (V2AccountTrafficCallbackImpl callbackImpl : mV2AccountTrafficCallbacks.keySet()) {
                        manager.unregisterTrafficListener(business, callbackImpl);
                    }
                    for (V2CloudServerStateCallbackImpl callbackImpl : mV2CloudServerStateCallbacks.keySet()) {
                        manager.unregisterCloudServerStateListener(business, callbackImpl);
                    }
                }
            }
        }
    }

    /**
     * A null callback throws IllegalArgumentException. Every other outcome on branches 2 and 3
     * returns 0, including when the service is not connected and only the stored entries are removed.
     */
    public int unregisterInstantDataListener(int business, IDdsInsDataListener callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: unregisterInstantDataListener");
            return -12;
        }

        if (version == 2 || version == 3) {
            String msg = "unregisterInstantDataListener, business: " + business + ", callback: " + callback;
            Log.d("v_dfs_sdk".concat(TAG), msg);
            V2InstantDataCallbackImpl dataCallback = null;
            V2AccountTrafficCallbackImpl trafficCallback = null;
            V2CloudServerStateCallbackImpl stateCallback = null;

            // The stored wrappers and their listeners are removed even while the service is
            // disconnected, so registerAllListeners does not restore them.
            {
                // The maps are keyed by wrapper, so the wrapper has to be found by value before it
                // can be removed; the null check covers a lookup that finds no key.
                if (mV2InstantDataCallbacks.containsValue(callback)) {
                    dataCallback = (V2InstantDataCallbackImpl) MapReverseLookup.keyOf(mV2InstantDataCallbacks, callback);
                    if (dataCallback != null) {
                        mV2InstantDataCallbacks.remove(dataCallback);
                    }
                }

                // Below version 9 only the instant-data entry is removed and only that wrapper can
                // be detached.
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    if (mV2AccountTrafficCallbacks.containsValue(callback)) {
                        trafficCallback = (V2AccountTrafficCallbackImpl) MapReverseLookup.keyOf(
                                mV2AccountTrafficCallbacks, callback);
                        if (trafficCallback != null) {
                            mV2AccountTrafficCallbacks.remove(trafficCallback);
                        }
                    }
                    if (mV2CloudServerStateCallbacks.containsValue(callback)) {
                        stateCallback = (V2CloudServerStateCallbackImpl) MapReverseLookup.keyOf(
                                mV2CloudServerStateCallbacks, callback);
                        if (stateCallback != null) {
                            mV2CloudServerStateCallbacks.remove(stateCallback);
                        }
                    }
                }

                DistributedInsDataManager manager = getV2DataManager();
                // The service is told only while connected, and only about wrappers found above. A
                // listener that was never stored leaves all three wrappers null, so nothing is
                // sent.
                if (manager != null && DdsClient.getInstance().isServiceConnected()) {
                    if (dataCallback != null) {
                        manager.unregisterInstantDataListener(business, dataCallback);
                    }
                    if (DdsClient.getInstance().isDdsVersionGte9()) {
                        if (trafficCallback != null) {
                            manager.unregisterTrafficListener(business, trafficCallback);
                        }
                        if (stateCallback != null) {
                            manager.unregisterCloudServerStateListener(business, stateCallback);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Converts the id to a BLE id and returns the manager's own code. It returns -12 on branch 1,
     * the check code when nonzero, or -1 when no manager is found.
     */
    public int wakeUp(int business, String deviceId, String msg) {
        int version = DdsClient.getInstance().getSdkBranch();
        if (version == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: wakeUp");
            return -12;
        }

        int methodCheck = DdsClient.getInstance().checkManagerMethod("wakeUp");
        if (methodCheck != 0) {
            return methodCheck;
        }

        if (version == 2 || version == 3) {
            DistributedInsDataManager manager = getV2DataManager();
            if (manager != null) {
                String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(deviceId);
                return manager.wakeUp(business, bleDeviceId, msg);
            }
        }
        return -1;
    }

    /**
     * Turns an id from an incoming event into the form handed to callers: a BLE id lookup on
     * branches 1 and 2 and a conn-center id lookup on branch 3. If the lookup gives null or empty,
     * or the branch is none of these, the incoming id is returned unchanged. For example, on
     * branch 3 an id with no conn-center mapping reaches the caller exactly as received.
     */
    private String convertDeviceId(String deviceId) {
        int version = DdsClient.getInstance().getSdkBranch();
        String id = "";

        switch (version) {
            case 1:
            case 2:
                id = DdsDeviceIdUtils.getInstance().getBleDeviceId(deviceId);
                break;
            case 3:
                id = DdsDeviceIdUtils.getInstance().getConnCenterId(deviceId);
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(id)) {
            id = deviceId;
        }
        return id;
    }

    /**
     * The object registered with the service for instant data. It holds no listener itself; on
     * each event it looks itself up in mV2InstantDataCallbacks, so once
     * unregisterInstantDataListener removes its entry, later events find null and are dropped.
     */
    public class V2InstantDataCallbackImpl implements IInstantDataListener {

        private V2InstantDataCallbackImpl() {
            // no-op
        }

        /**
         * Each event first calls checkManagerCallback, then converts the sender id with
         * convertDeviceId. An exception thrown by the caller's listener is logged and not passed
         * back to the service.
         */
        @Override
        public void onRec(String deviceId, Bundle msg) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2InstantDataCallbacks != null) {
                    IDdsInsDataListener callback = mV2InstantDataCallbacks.get(this);
                    if (callback != null) {
                        String vertDeviceId = convertDeviceId(deviceId);
                        String logMsg = "onRec, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.mask(deviceId) + ", vertDFlag: "
                                + DdsLogger.mask(vertDeviceId);
                        Log.d("v_dfs_sdk".concat(TAG), logMsg);
                        callback.onReceive(vertDeviceId, msg);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onRec error !", e);
            }
        }

        /**
         * Puts the separately delivered bytes into the bundle under "data", the same key sendData
         * reads outgoing bytes from, then reports through onReceive. A caller therefore gets one
         * bundle whether or not bytes came separately. The service's bundle is changed in place.
         */
        @Override
        public void onRecData(String deviceId, Bundle msg, byte[] data) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2InstantDataCallbacks != null) {
                    IDdsInsDataListener callback = mV2InstantDataCallbacks.get(this);
                    if (callback != null) {
                        String vertDeviceId = convertDeviceId(deviceId);
                        String logMsg = "onRecData, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.mask(deviceId) + ", vertDFlag: "
                                + DdsLogger.mask(vertDeviceId);
                        Log.d("v_dfs_sdk".concat(TAG), logMsg);
                        msg.putByteArray("data", data);
                        callback.onReceive(vertDeviceId, msg);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onRecData error !", e);
            }
        }

        /**
         * Passes the service's result code through unchanged, together with the converted device
         * id.
         */
        @Override
        public void onSendResult(String deviceId, int result, Bundle msg) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2InstantDataCallbacks != null) {
                    IDdsInsDataListener callback = mV2InstantDataCallbacks.get(this);
                    if (callback != null) {
                        String vertDeviceId = convertDeviceId(deviceId);
                        String logMsg = "onSendResult, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.mask(deviceId) + ", vertDFlag: "
                                + DdsLogger.mask(vertDeviceId)
                                + ", result: " + result;
                        Log.d("v_dfs_sdk".concat(TAG), logMsg);
                        callback.onSendResult(vertDeviceId, result, msg);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onSendResult error !", e);
            }
        }
    }

    /**
     * Uses the same self-lookup scheme on mV2AccountTrafficCallbacks. The business and bundle pass
     * through unchanged, and no device id is involved.
     */
    public class V2AccountTrafficCallbackImpl implements IAccountTrafficListener {

        private V2AccountTrafficCallbackImpl() {
            // no-op
        }

        @Override
        public void onTrafficLimit(int business, Bundle msg) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2AccountTrafficCallbacks != null) {
                    IDdsInsDataListener callback = mV2AccountTrafficCallbacks.get(this);
                    if (callback != null) {
                        callback.onTrafficLimit(business, msg);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onTrafficLimit error !", e);
            }
        }
    }

    /**
     * Uses the same self-lookup scheme on mV2CloudServerStateCallbacks. The service's
     * server-status event reaches the caller as onCloudServerStatus with the business and bundle
     * unchanged.
     */
    public class V2CloudServerStateCallbackImpl implements ICloudServerStateListener {

        private V2CloudServerStateCallbackImpl() {
            // no-op
        }

        @Override
        public void onServerStatus(int business, Bundle msg) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2CloudServerStateCallbacks != null) {
                    IDdsInsDataListener callback = mV2CloudServerStateCallbacks.get(this);
                    if (callback != null) {
                        callback.onCloudServerStatus(business, msg);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onServerStatus error !", e);
            }
        }
    }
}

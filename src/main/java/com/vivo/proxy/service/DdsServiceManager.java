/*
 * Gives callers one shared entry point to a VdfsServiceManager for device scanning, binding,
 * service dispatch, property and account queries, and listener registration. Nearly every public
 * method runs the same gates in the same order. It rejects a null callback with
 * IllegalArgumentException, checks that the DdsClient SDK branch and version support the call,
 * returns any nonzero code from DdsClient.checkManagerMethod, then resolves the manager through
 * getV2ServiceManager and forwards the call. Device ids given by callers are mostly converted with
 * DdsDeviceIdUtils.getConnCenterId before forwarding. Client listeners are wrapped in two inner
 * adapter classes whose instances are keys in two concurrent maps, so the manager holds stable
 * wrapper objects while events route back to the client listener each wrapper maps to.
 */
package com.vivo.proxy.service;

import android.os.Bundle;
import android.util.Log;

import com.vivo.cowork.callback.IAccountResultCallback;
import com.vivo.cowork.callback.IBindDeviceCallback;
import com.vivo.cowork.callback.IBundleMessageCallback;
import com.vivo.cowork.callback.IResultCallback;
import com.vivo.cowork.callback.IScanDeviceCallback;
import com.vivo.cowork.callback.IServiceCallback;
import com.vivo.cowork.callback.IServiceDispatchCallback;
import com.vivo.cowork.callback.IServiceManagerListener;
import com.vivo.cowork.callback.IVResultCallback;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.cowork.sdk.CoWorkKit;
import com.vivo.cowork.servicemanager.BindDevice;
import com.vivo.cowork.servicemanager.ServiceInfo;
import com.vivo.cowork.servicemanager.VdfsServiceManager;
import com.vivo.proxy.sdk.DdsClient;
import com.vivo.proxy.util.DdsDeviceIdUtils;

import gp.MapReverseLookup;
import hp.BarAnchorHelper;
import ip.LogMessageBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kp.DdsLogger;

/**
 * The only constructor is private, so callers share the instance from getInstance, and both
 * listener maps live on that one object.
 */
public class DdsServiceManager extends BaseManager
{
    private static final String TAG = "DdsServiceManager";
    /**
     * Maps each manager-event wrapper to the client listener it forwards to. The wrapper is the
     * key so a callback can find its target with get(this). Removing an entry stops forwarding for
     * that wrapper even if the manager still calls it.
     */
    private final Map<V2ServiceManagerCallbackImpl, IDdsServiceManagerListener> mV2ServiceManagerCallbacks = new ConcurrentHashMap<>();
    /**
     * Same scheme for dispatch wrappers. registerServiceManagerListener puts one entry in each map
     * for the same client listener, so one client listener normally has a wrapper of each kind.
     */
    private final Map<V2ServiceDispatchCallbackImpl, IDdsServiceManagerListener> mV2ServiceDispatchCallbacks = new ConcurrentHashMap<>();
    /**
     * Assigned once under the class lock in getInstance. It is volatile so the read outside the
     * lock at return sees the fully constructed object.
     */
    private static volatile DdsServiceManager sInstance;

    /**
     * Adapter handed to the manager as its IServiceManagerListener. Each event calls
     * DdsClient.checkManagerCallback, looks up this wrapper's client listener and forwards the
     * arguments unchanged. Exceptions are logged and swallowed, so they never propagate back into
     * the manager's calling code.
     */
    public class V2ServiceManagerCallbackImpl implements IServiceManagerListener
    {
        /**
         * Private, so wrappers come only from registerServiceManagerListener, which stores each
         * one in the map as soon as it is made.
         */
        private V2ServiceManagerCallbackImpl() {
        }

        @Override
        public void onAuthorizationChange(String cDeviceId, int i)
        {
            // Runs before the map lookup on every event, whether or not a listener is still mapped
            // to this wrapper.
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2ServiceManagerCallbacks != null) {
                    // The lookup uses this wrapper's identity, since no equals or hashCode
                    // override exists here. Null means the client listener was unregistered, and
                    // the event is dropped silently.
                    IDdsServiceManagerListener callback = mV2ServiceManagerCallbacks.get(this);
                    if (callback != null) {
                        callback.onAuthorizationChange(cDeviceId, i);
                    }
                }
            } catch (Exception ex) {
                DdsLogger.error(TAG, "onAuthorizationChange error !", ex);
            }
        }

        @Override
        public void onBindDeviceStateChange(int i, int i2, BindDevice bindDevice)
        {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2ServiceManagerCallbacks != null) {
                    // Same identity lookup as above. The two ints and the BindDevice are handed
                    // over as received, with no interpretation here.
                    IDdsServiceManagerListener callback = mV2ServiceManagerCallbacks.get(this);
                    if (callback != null) {
                        callback.onBindDeviceStateChange(i, i2, bindDevice);
                    }
                }
            } catch (Exception ex) {
                DdsLogger.error(TAG, "onBindDeviceStateChange error !", ex);
            }
        }

        @Override
        public void onDeviceOrderChange(List<String> list)
        {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2ServiceManagerCallbacks != null) {
                    // The device order list is passed by reference; nothing here copies it.
                    IDdsServiceManagerListener callback = mV2ServiceManagerCallbacks.get(this);
                    if (callback != null) {
                        callback.onDeviceOrderChange(list);
                    }
                }
            } catch (Exception ex) {
                DdsLogger.error(TAG, "onDeviceOrderChange error !", ex);
            }
        }

        @Override
        public void onDevicePropertyChange(String cDeviceId, String str)
        {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2ServiceManagerCallbacks != null) {
                    IDdsServiceManagerListener callback = mV2ServiceManagerCallbacks.get(this);
                    if (callback != null) {
                        // The device id comes back in whatever form the manager uses; no reverse
                        // conversion through DdsDeviceIdUtils happens on the way out.
                        callback.onDevicePropertyChange(cDeviceId, str);
                    }
                }
            } catch (Exception ex) {
                DdsLogger.error(TAG, "onDevicePropertyChange error !", ex);
            }
        }

        @Override
        public void onServiceStateChange(int i, String cDeviceId, List<ServiceInfo> list)
        {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2ServiceManagerCallbacks != null) {
                    IDdsServiceManagerListener callback = mV2ServiceManagerCallbacks.get(this);
                    if (callback != null) {
                        // The id and ServiceInfo list are forwarded exactly as the manager
                        // supplied them.
                        callback.onServiceStateChange(i, cDeviceId, list);
                    }
                }
            } catch (Exception ex) {
                DdsLogger.error(TAG, "onServiceStateChange error !", ex);
            }
        }
    }

    /**
     * Adapter handed to the manager as its IServiceDispatchCallback. It routes dispatch, state and
     * switch requests to the client listener mapped to this wrapper in
     * mV2ServiceDispatchCallbacks, with the same swallow-and-log handling as the event adapter.
     */
    public class V2ServiceDispatchCallbackImpl implements IServiceDispatchCallback
    {
        /**
         * Private, so instances come only from registerServiceManagerListener.
         */
        private V2ServiceDispatchCallbackImpl() {
        }

        @Override
        public void dispatchService(String str, IVResultCallback iVResultCallback)
        {
            // Called before the lookup, matching the event adapter's order.
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2ServiceDispatchCallbacks != null) {
                    IDdsServiceManagerListener callback = mV2ServiceDispatchCallbacks.get(this);
                    if (callback != null) {
                        // The manager's IVResultCallback goes to the client listener, which is
                        // left to complete it. When no listener is mapped, nothing here calls it.
                        callback.dispatchService(str, iVResultCallback);
                    }
                }
            } catch (Exception ex) {
                DdsLogger.error(TAG, "dispatchService error !", ex);
            }
        }

        /**
         * Returns the client listener's answer. It falls back to 0 when no listener is mapped to
         * this wrapper or when the listener throws, so the manager always gets an int.
         */
        @Override
        public int getServiceState(String str, String str2)
        {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2ServiceDispatchCallbacks != null) {
                    IDdsServiceManagerListener callback = mV2ServiceDispatchCallbacks.get(this);
                    if (callback != null) {
                        return callback.getServiceState(str, str2);
                    }
                }
            } catch (Exception ex) {
                DdsLogger.error(TAG, "getServiceState error !", ex);
            }
            // Reached both when the lookup finds nothing and after a caught exception.
            return 0;
        }

        /**
         * Forwards the two strings, the flag and the manager's result callback unchanged. Like
         * dispatchService, it relies on the client listener to answer through iVResultCallback.
         */
        @Override
        public void setSwitch(String str, String str2, boolean z, IVResultCallback iVResultCallback)
        {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2ServiceDispatchCallbacks != null) {
                    IDdsServiceManagerListener callback = mV2ServiceDispatchCallbacks.get(this);
                    if (callback != null) {
                        callback.setSwitch(str, str2, z, iVResultCallback);
                    }
                }
            } catch (Exception ex) {
                DdsLogger.error(TAG, "setSwitch error !", ex);
            }
        }
    }


    /**
     * Newer scan form that takes a Bundle. It needs SDK branch 3 at version 13 or later, returns
     * the manager's own result, and returns -1 when no manager resolves. For example, branch 2 at
     * version 16 still fails isDdsVersionGte13 and returns -12.
     */
    public int startScan(String str, Bundle bundle, IScanDeviceCallback iScanDeviceCallback) {
        if (iScanDeviceCallback == null) {
            throw new IllegalArgumentException();
        } else if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: startScan-2");
            return -12;
        } else {
            // Any nonzero code from DdsClient is handed straight back to the caller without
            // logging here.
            int check = DdsClient.getInstance().checkManagerMethod("startScan-2");
            if (check != 0) {
                return check;
            }
            VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
            if (vdfsServiceManager != null) {
                return vdfsServiceManager.startScan(str, bundle, iScanDeviceCallback);
            }
            return -1;
        }
    }

    /**
     * Counterpart to the Bundle form of startScan, but gated on version 15 rather than 13. A
     * service at version 13 or 14 can therefore start this kind of scan but gets -12 here.
     */
    public int stopScan(String str, Bundle bundle, IResultCallback iResultCallback) {
        if (iResultCallback == null) {
            throw new IllegalArgumentException();
        } else if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: stopScan-2");
            return -12;
        } else {
            int check = DdsClient.getInstance().checkManagerMethod("stopScan-2");
            if (check != 0) {
                return check;
            }
            VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
            if (vdfsServiceManager != null) {
                return vdfsServiceManager.stopScan(str, bundle, iResultCallback);
            }
            return -1;
        }
    }

    /**
     * Older scan form that needs only isSupportServiceManager. Once the gates pass it returns 0
     * whether or not a manager resolved; scan results reach the caller only through
     * iScanDeviceCallback.
     */
    public int startScan(IScanDeviceCallback iScanDeviceCallback) {
        if (iScanDeviceCallback == null) {
            throw new IllegalArgumentException();
        }

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: startScan");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("startScan");
        if (check != 0) {
            return check;
        }
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.startScan(iScanDeviceCallback);
        }
        return 0;
    }

    /**
     * Older stop form that returns 0 after the gates. Completion is reported only through
     * iResultCallback.
     */
    public int stopScan(IResultCallback iResultCallback) {
        if (iResultCallback == null) {
            throw new IllegalArgumentException();
        }

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: stopScan");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("stopScan");
        if (check != 0) {
            return check;
        }
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.stopScan(iResultCallback);
        }
        return 0;
    }

    /**
     * Takes the class lock on every call, so at most one instance is created even when several
     * threads make the first call together.
     */
    public static DdsServiceManager getInstance() {
        synchronized (DdsServiceManager.class) {
            if (sInstance == null) {
                sInstance = new DdsServiceManager();
            }
        }
        return sInstance;
    }

    /**
     * Resolves the manager again on every call from the current SDK branch. Branch 2 asks
     * CoWorkKit.getKitService, branch 3 asks CoWorkClient.getManager, and any other branch gives
     * null, which each caller treats as nothing to forward to. The cast throws ClassCastException
     * if the looked-up object is not a VdfsServiceManager.
     */
    private VdfsServiceManager getV2ServiceManager() {
        int sdkBranch = DdsClient.getInstance().getSdkBranch();
        if (sdkBranch == 2) {
            return (VdfsServiceManager) CoWorkKit.getInstance().getKitService("VdfsServiceManager");
        } else if (sdkBranch == 3) {
            return (VdfsServiceManager) CoWorkClient.getInstance().getManager("VdfsServiceManager");
        } else {
            return null;
        }
    }

    /**
     * Branch and version must both hold. Branch 2 with a version 13 service still returns false,
     * so the methods gated here are available on branch 3 only.
     */
    private boolean isDdsVersionGte13() {
        return DdsClient.getInstance().getSdkBranch() == 3 && DdsClient.getInstance().isDdsVersionGte13();
    }

    /**
     * Same branch 3 requirement, with version 15 as the threshold.
     */
    private boolean isDdsVersionGte15() {
        return DdsClient.getInstance().getSdkBranch() == 3 && DdsClient.getInstance().isDdsVersionGte15();
    }

    /**
     * Branch 3 with version 16 or later. It gates the two synchronous service support queries.
     */
    private boolean isDdsVersionGte16() {
        return DdsClient.getInstance().getSdkBranch() == 3 && DdsClient.getInstance().isDdsVersionGte16();
    }

    /**
     * Main gate for most methods: branch 2 or 3, plus DdsClient reporting version 9 or later. Any
     * other branch, or an older service, makes callers log a warning and take their unsupported
     * path.
     */
    private boolean isSupportServiceManager() {
        int sdkBranch = DdsClient.getInstance().getSdkBranch();
        return (sdkBranch == 2 || sdkBranch == 3) && DdsClient.getInstance().isDdsVersionGte9();
    }

    /**
     * Converts the caller's id with getConnCenterId and binds using the converted id. The outcome
     * arrives through resultCallback; the return value reports only gate failures, or 0 once they
     * pass.
     */
    public int bindDevice(String cDiviceId, IResultCallback resultCallback) {
        if (resultCallback == null) {
            throw new IllegalArgumentException();
        }
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: bindDevice");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("bindDevice");
        if (check != 0) {
            return check;
        }
        String saiDeviceId = DdsDeviceIdUtils.getInstance().getConnCenterId(cDiviceId);

        // The debug line is built from both the caller id and the converted id through the helper
        // classes. It runs before the manager lookup, so it is logged even when no manager
        // resolves.
        Log.d("v_dfs_sdk" + TAG, LogMessageBuilder.build(saiDeviceId, BarAnchorHelper.buildFlagMessage(cDiviceId, new StringBuilder("bindDevice, dFlag: "), ", cDFlag: ")));
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.bindDevice(saiDeviceId, resultCallback);
        }
        return 0;
    }

    /**
     * Unlike the device methods around it, the id is forwarded as given, with no getConnCenterId
     * step, along with the Bundle and message callback.
     */
    public int bundleTransmit(String saiDeviceId, Bundle bundle, IBundleMessageCallback iBundleMessageCallback) {
        if (iBundleMessageCallback == null) {
            throw new IllegalArgumentException();
        }

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: bundleTransmit");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("bundleTransmit");
        if (check != 0) {
            return check;
        }

        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.bundleTransmit(saiDeviceId, bundle, iBundleMessageCallback);
        }
        return 0;
    }

    /**
     * Skips checkManagerMethod, so SDK support is its only gate. removeBundleTransmitCallback
     * follows the same pattern.
     */
    public int clearBundleTransmitCallbacks() {
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: clearBundleTransmitCallbacks");
            return -12;
        }
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.clearBundleTransmitCallbacks();
        }
        return 0;
    }

    /**
     * The string is forwarded untouched; the log labels it json, but it is not parsed here. The
     * outcome comes back through iResultCallback.
     */
    public int dispatchService(String str, IResultCallback iResultCallback) {
        if (iResultCallback == null) {
            throw new IllegalArgumentException();
        }
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: dispatchService");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("dispatchService");
        if (check != 0) {
            return check;
        }

        Log.d("v_dfs_sdk" + TAG, "dispatchService, json: " + str + ", callback: " + iResultCallback);
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.dispatchService(str, iResultCallback);
        }
        return 0;
    }

    /**
     * Account result requests are asynchronous: only gate failures are returned directly, and the
     * answer comes through iAccountResultCallback.
     */
    public int getAccountResult(IAccountResultCallback iAccountResultCallback) {
        if (iAccountResultCallback == null) {
            throw new IllegalArgumentException();
        }

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getAccountResult");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("getAccountResult");
        if (check != 0) {
            return check;
        }
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.getAccountResult(iAccountResultCallback);
        }
        return 0;
    }

    /**
     * Looks up one bound device by the converted id, with the answer delivered through
     * iBindDeviceCallback.
     */
    public int getBindingDeviceById(String cDeviceId, IBindDeviceCallback iBindDeviceCallback) {

        if (iBindDeviceCallback == null) {
            throw new IllegalArgumentException();
        }
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getBindingDeviceById");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("getBindingDeviceById");
        if (check != 0) {
            return check;
        }
        String saiDeviceId = DdsDeviceIdUtils.getInstance().getConnCenterId(cDeviceId);
        Log.d("v_dfs_sdk" + TAG, LogMessageBuilder.build(saiDeviceId, BarAnchorHelper.buildFlagMessage(cDeviceId, new StringBuilder("getBindingDeviceById, dFlag: "), ", cDFlag: ")));
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.getBindingDeviceById(saiDeviceId, iBindDeviceCallback);
        }
        return 0;
    }

    /**
     * Lists bound devices with no id argument, so no id conversion or device-id logging happens.
     */
    public int getBindingDeviceList(IBindDeviceCallback iBindDeviceCallback) {
        if (iBindDeviceCallback == null) {
            throw new IllegalArgumentException();
        }

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getBindingDeviceList");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("getBindingDeviceList");
        if (check != 0) {
            return check;
        }

        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.getBindingDeviceList(iBindDeviceCallback);
        }
        return 0;
    }

    /**
     * Synchronous lookup whose connId goes to the manager unconverted. An unsupported SDK, a
     * failed method check and a missing manager all give "", the same value the manager could
     * itself return.
     */
    public String getBleDeviceIdByConnId(String connId) {
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getBleDeviceIdByConnId");
            return "";
        }

        int check = DdsClient.getInstance().checkManagerMethod("getBleDeviceIdByConnId");
        if (check != 0) {
            return "";
        }

        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            String bleDeviceByConnId = vdfsServiceManager.getBleDeviceIdByConnId(connId);
            // Logged only after a successful lookup, combining the input id and the result.
            Log.d("v_dfs_sdk" + TAG, LogMessageBuilder.build(bleDeviceByConnId, BarAnchorHelper.buildFlagMessage(connId, new StringBuilder("getConCenterDeviceId, cDFlag: "), ", bDFlag: ")));
            return bleDeviceByConnId;
        }
        return "";
    }

    /**
     * Lookup in the direction opposite to getBleDeviceIdByConnId, with the same "" fallback on
     * every failed gate. The bleId is not converted first.
     */
    public String getConCenterDeviceId(String bleId) {
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getConCenterDeviceId");
            return "";
        }

        int check = DdsClient.getInstance().checkManagerMethod("getConCenterDeviceId");
        if (check != 0) {
            return "";
        }

        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            String conCenterDeviceId = vdfsServiceManager.getConCenterDeviceId(bleId);
            Log.d("v_dfs_sdk" + TAG, LogMessageBuilder.build(conCenterDeviceId, BarAnchorHelper.buildFlagMessage(bleId, new StringBuilder("getConCenterDeviceId, bDFlag: "), ", cDFlag: ")));
            return conCenterDeviceId;
        }
        return "";
    }

    /**
     * Converts the id, then requests the service list asynchronously through iServiceCallback.
     */
    public int getDeviceServiceList(String cDeviceId, IServiceCallback iServiceCallback) {
        if (iServiceCallback == null) {
            throw new IllegalArgumentException();
        }

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getDeviceServiceList");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("getDeviceServiceList");
        if (check != 0) {
            return check;
        }

        String saiDeviceId = DdsDeviceIdUtils.getInstance().getConnCenterId(cDeviceId);
        Log.d("v_dfs_sdk" + TAG, LogMessageBuilder.build(saiDeviceId, BarAnchorHelper.buildFlagMessage(cDeviceId, new StringBuilder("getDeviceServiceList, dFlag: "), ", cDFlag: ")));
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.getDeviceServiceList(saiDeviceId, iServiceCallback);
        }
        return 0;
    }

    /**
     * Synchronous query that needs branch 3 at version 16. It returns null for any failed gate or
     * missing manager, and otherwise returns the manager's list as is.
     */
    public List<String> getSupportServiceByDevice(String cDeviceId) {
        if (!isDdsVersionGte16()) {
            DdsLogger.warn(TAG, "sdk not support method: getSupportServiceByDevice");
            return null;
        }

        int check = DdsClient.getInstance().checkManagerMethod("getSupportServiceByDevice");
        if (check != 0) {
            return null;
        }
        String saiDeviceId = DdsDeviceIdUtils.getInstance().getConnCenterId(cDeviceId);
        Log.d("v_dfs_sdk" + TAG, LogMessageBuilder.build(saiDeviceId, BarAnchorHelper.buildFlagMessage(cDeviceId, new StringBuilder("getSupportServiceByDevice, dFlag: "), ", cDFlag: ")));
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            return vdfsServiceManager.getSupportServiceByDevice(saiDeviceId);
        }
        return null;
    }

    /**
     * Same gates and null fallback as getSupportServiceByDevice, with serviceId forwarded
     * alongside the converted device id.
     */
    public List<String> getSupportServiceOptionByDevice(String cDeviceId, String serviceId) {
        if (!isDdsVersionGte16()) {
            DdsLogger.warn(TAG, "sdk not support method: getSupportServiceOptionByDevice");
            return null;
        }

        int check = DdsClient.getInstance().checkManagerMethod("getSupportServiceOptionByDevice");
        if (check != 0) {
            return null;
        }
        String saiDeviceId = DdsDeviceIdUtils.getInstance().getConnCenterId(cDeviceId);
        // Unlike the other device methods, this log masks the converted id with DdsLogger.maskId
        // and appends the service id.
        Log.d("v_dfs_sdk" + TAG, BarAnchorHelper.buildFlagMessage(cDeviceId, new StringBuilder("getSupportServiceOptionByDevice, dFlag: "), ", cDFlag: ") + DdsLogger.maskId(saiDeviceId) + ", serviceId: " + serviceId);

        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            return vdfsServiceManager.getSupportServiceOptionByDevice(saiDeviceId, serviceId);
        }
        return null;
    }

    /**
     * Synchronous login state query that reports false for every failed gate, the same value as a
     * logged-out state.
     */
    public boolean getVivoAccountLoginState() {
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getVivoAccountLoginState");
            return false;
        }

        int check = DdsClient.getInstance().checkManagerMethod("getVivoAccountLoginState");
        if (check != 0) {
            return false;
        }

        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            return vdfsServiceManager.getVivoAccountLoginState();
        }
        return false;
    }

    /**
     * Returns the manager's property string for the converted id synchronously, or "" when any
     * gate fails.
     */
    public String onGetPropertyInfo(String cDeviceId) {
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: onGetPropertyInfo");
            return "";
        }

        int check = DdsClient.getInstance().checkManagerMethod("onGetPropertyInfo");
        if (check != 0) {
            return "";
        }

        String saiDeviceId =  DdsDeviceIdUtils.getInstance().getConnCenterId(cDeviceId);
        Log.d("v_dfs_sdk" + TAG, LogMessageBuilder.build(saiDeviceId, BarAnchorHelper.buildFlagMessage(cDeviceId, new StringBuilder("onGetPropertyInfo, dFlag: "), ", cDFlag: ")));
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            return vdfsServiceManager.onGetPropertyInfo(saiDeviceId);
        }
        return "";
    }

    /**
     * Registers every stored wrapper of both kinds again for business value i.
     * unregisterAllListeners leaves the maps intact, so this can restore all registrations after
     * it. The maps are only read here, and no checkManagerMethod gate applies.
     */
    public void registerAllListeners(int i) {
        Log.d("v_dfs_sdk" + TAG, fp.MessageFormatter.format("registerAllListeners business: ", i));

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: registerAllListeners");
            return;
        }

        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            // ConcurrentHashMap key views are weakly consistent, so a listener added or removed
            // during the loop does not throw ConcurrentModificationException; it may or may not be
            // visited.
            for (V2ServiceManagerCallbackImpl callback : mV2ServiceManagerCallbacks.keySet()) {
                vdfsServiceManager.registerServiceManagerListener(i, callback);
            }
            for (V2ServiceDispatchCallbackImpl callback : mV2ServiceDispatchCallbacks.keySet()) {
                vdfsServiceManager.registerServiceDispatchCallback(i, callback);
            }
        }
    }

    /**
     * Wraps the client listener in one event wrapper and one dispatch wrapper, creating them on
     * first registration and reusing them afterwards. For example, registering the same listener
     * for business 1 and then business 2 creates wrappers on the first call only, and the second
     * call registers those same two objects for business 2.
     */
    public int registerServiceManagerListener(int business, IDdsServiceManagerListener iDdsServiceManagerListener) {
        if (iDdsServiceManagerListener == null) {
            throw new IllegalArgumentException();
        }
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: registerServiceManagerListener");
            return -12;
        }

        Log.d("v_dfs_sdk" + TAG, "registerServiceManagerListener, business: " + business + ", callback: " + iDdsServiceManagerListener);

        IServiceManagerListener iServiceManagerListener;
        // containsValue scans all entries, which keeps one wrapper per client listener instead of
        // a new one per call.
        if (!mV2ServiceManagerCallbacks.containsValue(iDdsServiceManagerListener)) {
            iServiceManagerListener = new V2ServiceManagerCallbackImpl();
            mV2ServiceManagerCallbacks.put((V2ServiceManagerCallbackImpl) iServiceManagerListener, iDdsServiceManagerListener);
        } else {
            // Reuses the wrapper already stored for this listener, as found by
            // MapReverseLookup.findKey, so the manager receives the same object it got before.
            iServiceManagerListener = (V2ServiceManagerCallbackImpl) MapReverseLookup.findKey(mV2ServiceManagerCallbacks, iDdsServiceManagerListener);
        }

        IServiceDispatchCallback iServiceDispatchCallback;
        if (!mV2ServiceDispatchCallbacks.containsValue(iDdsServiceManagerListener)) {
            iServiceDispatchCallback = new V2ServiceDispatchCallbackImpl();
            mV2ServiceDispatchCallbacks.put((V2ServiceDispatchCallbackImpl) iServiceDispatchCallback, iDdsServiceManagerListener);
        } else {
            iServiceDispatchCallback = (V2ServiceDispatchCallbackImpl) MapReverseLookup.findKey(mV2ServiceDispatchCallbacks, iDdsServiceManagerListener);
        }

        // Wrappers are stored before the manager is resolved, so even when none resolves the
        // listener stays recorded and a later registerAllListeners can register it.
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.registerServiceManagerListener(business, iServiceManagerListener);
            vdfsServiceManager.registerServiceDispatchCallback(business, iServiceDispatchCallback);
        }

        return 0;
    }

    /**
     * The deviceId is forwarded as given, with no conversion and no checkManagerMethod gate.
     */
    public int removeBundleTransmitCallback(String deviceId) {
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: removeBundleTransmitCallback");
            return -12;
        }

        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.removeBundleTransmitCallback(deviceId);
        }
        return 0;
    }

    /**
     * Converts the id and forwards the string payload unchanged; the outcome comes through
     * iResultCallback.
     */
    public int reportBusinessInfo(String cDeviceId, String str, IResultCallback iResultCallback) {
        if (iResultCallback == null) {
            throw new IllegalArgumentException();
        }

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: reportBusinessInfo");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("reportBusinessInfo");
        if (check != 0) {
            return check;
        }
        String saiDeviceId =  DdsDeviceIdUtils.getInstance().getConnCenterId(cDeviceId);
        Log.d("v_dfs_sdk" + TAG, LogMessageBuilder.build(saiDeviceId, BarAnchorHelper.buildFlagMessage(cDeviceId, new StringBuilder("reportBusinessInfo, dFlag: "), ", cDFlag: ")));
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.reportBusinessInfo(saiDeviceId, str, iResultCallback);
        }
        return 0;
    }

    /**
     * Converts the device id and forwards serviceId and isEnable unchanged to the manager's
     * setSwitch.
     */
    public int setSwitch(String cDeviceId, String serviceId, boolean isEnable, IResultCallback resultCallback) {
        if (resultCallback == null) {
            throw new IllegalArgumentException();
        }

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: setSwitch");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("setSwitch");
        if (check != 0) {
            return check;
        }

        String saiDeviceId =  DdsDeviceIdUtils.getInstance().getConnCenterId(cDeviceId);
        Log.d("v_dfs_sdk" + TAG, LogMessageBuilder.build(saiDeviceId, BarAnchorHelper.buildFlagMessage(cDeviceId, new StringBuilder("setSwitch, dFlag: "), ", cDFlag: ")));
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.setSwitch(saiDeviceId, serviceId, isEnable, resultCallback);
        }
        return 0;
    }

    /**
     * Mirror of bindDevice: same gates and id conversion, with the outcome reported through
     * iResultCallback.
     */
    public int unbindDevice(String cDeviceId, IResultCallback iResultCallback) {
        if (iResultCallback == null) {
            throw new IllegalArgumentException();
        }
        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: unbindDevice");
            return -12;
        }

        int check = DdsClient.getInstance().checkManagerMethod("unbindDevice");
        if (check != 0) {
            return check;
        }
        String saiDeviceId =  DdsDeviceIdUtils.getInstance().getConnCenterId(cDeviceId);
        Log.d("v_dfs_sdk" + TAG, LogMessageBuilder.build(saiDeviceId, BarAnchorHelper.buildFlagMessage(cDeviceId, new StringBuilder("unbindDevice, dFlag: "), ", cDFlag: ")));
        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            vdfsServiceManager.unbindDevice(saiDeviceId, iResultCallback);
        }
        return 0;
    }

    /**
     * Unregisters every stored wrapper for business value i but keeps the map entries, so a later
     * registerAllListeners with the same business value can register them again.
     */
    public void unregisterAllListeners(int i) {
        Log.d("v_dfs_sdk" + TAG, fp.MessageFormatter.format("unregisterAllListeners business: ", i));

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: unregisterAllListeners");
            return;
        }

        VdfsServiceManager vdfsServiceManager =  getV2ServiceManager();
        if (vdfsServiceManager != null) {
            for (V2ServiceManagerCallbackImpl callback : mV2ServiceManagerCallbacks.keySet()) {
                vdfsServiceManager.unregisterServiceManagerListener(i, callback);
            }
            for (V2ServiceDispatchCallbackImpl callback2 : mV2ServiceDispatchCallbacks.keySet()) {
                vdfsServiceManager.unregisterServiceDispatchCallback(i, callback2);
            }
        }
    }

    /**
     * Acts only while DdsClient reports the service connected. When disconnected it returns 0
     * without touching the maps, so the wrappers stay stored and registerAllListeners will
     * register them again.
     */
    public int unregisterServiceManagerListener(int business, IDdsServiceManagerListener iDdsServiceManagerListener) {
        if (iDdsServiceManagerListener == null) {
            throw new IllegalArgumentException();
        }

        if (!isSupportServiceManager()) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: unregisterServiceManagerListener");
            return -12;
        }

        Log.d("v_dfs_sdk" + TAG, "unregisterServiceManagerListener, business: " + business + ", callback: " + iDdsServiceManagerListener);
        IServiceManagerListener iServiceManagerListener = null;
        if (DdsClient.getInstance().isServiceConnected()) {

            IServiceDispatchCallback iServiceDispatchCallback = null;
            // The wrapper is removed from the map before the manager call, so any event arriving
            // in between finds no listener and is dropped.
            if (mV2ServiceManagerCallbacks.containsValue(iDdsServiceManagerListener)) {
                iServiceManagerListener = (V2ServiceManagerCallbackImpl) MapReverseLookup.findKey(mV2ServiceManagerCallbacks, iDdsServiceManagerListener);
                if (iServiceManagerListener != null) {
                    mV2ServiceManagerCallbacks.remove(iServiceManagerListener);
                }
            }

            // Handled separately from the event wrapper, because the two maps are kept
            // independently and one may hold the listener while the other does not.
            if (mV2ServiceDispatchCallbacks.containsValue(iDdsServiceManagerListener)) {
                iServiceDispatchCallback = (V2ServiceDispatchCallbackImpl) MapReverseLookup.findKey(mV2ServiceDispatchCallbacks, iDdsServiceManagerListener);
                if (iServiceDispatchCallback != null) {
                    mV2ServiceDispatchCallbacks.remove(iServiceDispatchCallback);
                }
            }

            // Manager calls use only the wrappers found above. A listener never registered leaves
            // both null and reaches no manager call, yet still returns 0.
            VdfsServiceManager vdfsServiceManager = getV2ServiceManager();
            if (vdfsServiceManager != null) {
                if (iServiceManagerListener != null) {
                    vdfsServiceManager.unregisterServiceManagerListener(business, iServiceManagerListener);
                }
                if (iServiceDispatchCallback != null) {
                    vdfsServiceManager.unregisterServiceDispatchCallback(business, iServiceDispatchCallback);
                }
            }
        }

        return 0;
    }

    /**
     * Private so the only instance is the one created lazily in getInstance.
     */
    private DdsServiceManager() {
    }
}

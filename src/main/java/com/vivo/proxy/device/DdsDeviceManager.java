package com.vivo.proxy.device;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.cowork.bean.bind.CoworkBindInfo;
import com.vivo.cowork.bean.conn.CoworkConnInfo;
import com.vivo.cowork.bean.device.CoworkCapacityInfo;
import com.vivo.cowork.bean.device.CoworkSwitchInfo;
import com.vivo.cowork.bean.use.CoworkConnUseInfo;
import com.vivo.cowork.callback.IAppAuthorListener;
import com.vivo.cowork.callback.IDeviceStateChangeListener;
import com.vivo.cowork.callback.IDeviceStatusListener;
import com.vivo.cowork.callback.IProcessStateListener;
import com.vivo.cowork.callback.IPropertyChangeListener;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.device.DeviceInfo;
import com.vivo.cowork.device.DeviceInfoV2;
import com.vivo.cowork.device.DeviceManager;
import com.vivo.cowork.sdk.BusinessInfo;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.cowork.sdk.CoWorkKit;
import com.vivo.proxy.bean.DdsBindInfo;
import com.vivo.proxy.bean.DdsCapacityInfo;
import com.vivo.proxy.bean.DdsDeviceIdInfo;
import com.vivo.proxy.bean.DdsDeviceInfo;
import com.vivo.proxy.bean.DdsSwitchInfo;
import com.vivo.proxy.bean.conn.DdsConnInfo;
import com.vivo.proxy.bean.use.DdsConnUseInfo;
import com.vivo.proxy.sdk.DdsClient;
import com.vivo.proxy.service.DdsServiceManager;
import com.vivo.proxy.util.DdsDeviceIdUtils;
import com.vivo.vdfs.DeviceDiscovery.VDDeviceInfo;
import com.vivo.vdfs.sdk.DistributedDeviceManager;
import com.vivo.vdfs.sdk.DistributedSDKHelper;
import com.vivo.vdfs.sdk.IBleDeviceListener;
import com.vivo.vdfs.sdk.IDeviceChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kp.DdsLogger;

import util.MapReverseLookup;

/**
 * 代理设备类，通过此类进行设备相关操作
 */
public class DdsDeviceManager extends BaseManager {

    /**
     * Log tag. Log.d calls prefix it with "v_dfs_sdk", while DdsLogger warn and error calls
     * receive it bare.
     */
    private static final String TAG = "DdsDeviceManager";

    /**
     * Branch-1 device-change adapters, each mapped to the caller listener it forwards to.
     * registerDeviceStatusListener adds at most one adapter per distinct listener because it
     * checks containsValue first, and the adapter reads its target back with get(this).
     * ConcurrentHashMap iterators are weakly consistent, so registerAllListeners and
     * unregisterAllListeners can walk keySet() while another thread adds or removes entries
     * without a ConcurrentModificationException.
     */
    private final Map<V1DeviceStatusCallbackImpl, IDdsDeviceStatusListener> mV1DeviceChangeCallbacks
            = new ConcurrentHashMap<V1DeviceStatusCallbackImpl, IDdsDeviceStatusListener>();

    /**
     * Branch-1 BLE adapters. registerDeviceStatusListener puts the same caller listener here as in
     * mV1DeviceChangeCallbacks, so one branch-1 listener is fed by two adapters, one per back-end
     * listener interface.
     */
    private final Map<V1BleDeviceCallbackImpl, IDdsDeviceStatusListener> mV1BleDeviceCallbacks
            = new ConcurrentHashMap<V1BleDeviceCallbackImpl, IDdsDeviceStatusListener>();

    /**
     * Branch-2/3 status adapters. On branch 2 each key is handed to startDiscovery together with
     * the business's device and discovery types; on branch 3 it goes to
     * registerDeviceStatusListener. The unregistration paths must match this, using stopDiscovery
     * or unregisterDeviceStatusListener accordingly.
     */
    private final Map<V2DeviceStatusCallbackImpl, IDdsDeviceStatusListener> mV2DeviceChangeCallbacks
            = new ConcurrentHashMap<V2DeviceStatusCallbackImpl, IDdsDeviceStatusListener>();

    /**
     * Adapters for IDdsDeviceStateChangeListener callers. Entries are only created and registered
     * when the branch-3 version check for 13 passes.
     */
    private final Map<V2DeviceStateChangeCallbackImpl, IDdsDeviceStateChangeListener> mV2DeviceStateChangeCallbacks
            = new ConcurrentHashMap<V2DeviceStateChangeCallbackImpl, IDdsDeviceStateChangeListener>();

    /**
     * Authorization adapters. The same IDdsDeviceAppListener is the value here and, on version 9
     * or later, also in mV2ProcessStateCallbacks and mV2PropertyChangeCallbacks. One caller
     * listener can therefore sit behind three adapters that are added and removed together.
     */
    private final Map<V2AppAuthorCallbackImpl, IDdsDeviceAppListener> mV2AppAuthorCallbacks
            = new ConcurrentHashMap<V2AppAuthorCallbackImpl, IDdsDeviceAppListener>();

    /**
     * Process-state adapters. Each one remembers the package names it was created with, and
     * registerAllListeners passes those names back to the back end on replay.
     */
    private final Map<V2ProcessStateCallbackImpl, IDdsDeviceAppListener> mV2ProcessStateCallbacks
            = new ConcurrentHashMap<V2ProcessStateCallbackImpl, IDdsDeviceAppListener>();

    /**
     * Property-change adapters, filled alongside mV2ProcessStateCallbacks under the same version-9
     * condition.
     */
    private final Map<V2PropertyChangeCallbackImpl, IDdsDeviceAppListener> mV2PropertyChangeCallbacks
            = new ConcurrentHashMap<V2PropertyChangeCallbackImpl, IDdsDeviceAppListener>();

    /**
     * Private, so the only instance comes from getInstance.
     */
    private DdsDeviceManager() {
    }

    /**
     * Turns an id received in a branch-2/3 event into the id handed to callers. Branches 1 and 2
     * look up the BLE id, branch 3 looks up the conn-center id, and any other branch does no
     * lookup. Example: on branch 3 with no conn-center entry for "A", the lookup yields empty and
     * "A" is returned unchanged.
     */
    private String convertDeviceId(String dFlag) {
        String convertDFlag = "";
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        switch (ddsSdkBranch) {
            case 1:
            case 2:
                convertDFlag = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
                break;
            case 3:
                convertDFlag = DdsDeviceIdUtils.getInstance().getConnCenterId(dFlag);
                break;
            default:
                break;
        }
        // A missed lookup, null or empty, falls back to the input, so a mapping gap never blanks
        // the id callers see. A null input comes back as null.
        if (TextUtils.isEmpty(convertDFlag)) {
            convertDFlag = dFlag;
        }
        return convertDFlag;
    }

    /**
     * Converts a branch-2/3 DeviceInfo into the caller-facing bean, returning null for null input.
     * Every field is copied as it is except the id: on branch 3 it is replaced by the conn-center
     * id recorded for the device's BLE id, when one exists. On branch 3 at version 14 or later it
     * also asks the back end for the remote Android version. That adds one remote property call
     * per converted device, inside list loops and in each V2 status event.
     */
    private DdsDeviceInfo convertDeviceInfo(DeviceInfo srcInfo) {
        if (srcInfo == null) {
            return null;
        }

        boolean isSdk3GteV14 = false;
        String dFlag = srcInfo.getBleDeviceId();
        String openId = null;

        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        // Only branch 3 swaps the id and may fetch the Android version. On branches 1 and 2 openId
        // stays null and the BLE id is kept.
        if (ddsSdkBranch == 3) {
            openId = DdsDeviceIdUtils.getInstance().getConnCenterId(dFlag);
            isSdk3GteV14 = DdsClient.getInstance().isDdsVersionGte14();
        }
        DdsDeviceInfo dstInfo = null;
        // The two constructor calls differ only in the first argument: the BLE id when no
        // conn-center id was found, the conn-center id otherwise.
        if (TextUtils.isEmpty(openId)) {
            dstInfo = new DdsDeviceInfo(dFlag, srcInfo.getDeviceName(), srcInfo.getDeviceType(),
                    srcInfo.getDeviceStatus(), srcInfo.getCapability(), srcInfo.getConnectType(), srcInfo.getOpenId(),
                    srcInfo.getWifiIp(), srcInfo.getScreenWidth(), srcInfo.getScreenHeight());
        } else {
            dstInfo = new DdsDeviceInfo(openId, srcInfo.getDeviceName(), srcInfo.getDeviceType(),
                    srcInfo.getDeviceStatus(), srcInfo.getCapability(), srcInfo.getConnectType(), srcInfo.getOpenId(),
                    srcInfo.getWifiIp(), srcInfo.getScreenWidth(), srcInfo.getScreenHeight());
        }

        // The property query is addressed by the original BLE id dFlag, not by the swapped openId.
        // A null bundle leaves the Android version unset.
        if (isSdk3GteV14) {
            DeviceManager manager = getV2DeviceManager();
            if (manager != null) {
                Bundle bundle = manager.getRemoteProperties(dFlag, new String[]{"remote_android_version"});
                if (bundle != null) {
                    String androidVersion = bundle.getString("remote_android_version");
                    dstInfo.setAndroidVersion(androidVersion);
                }
            }
        }

        return dstInfo;
    }

    /**
     * Converts a branch-1 VDDeviceInfo into the caller-facing bean, returning null for null input.
     * Device type, connect type and the connection bits of the status are recomputed. Id, name,
     * capability, account id, Wi-Fi IP, screen size and Android version are copied.
     */
    private DdsDeviceInfo convertVDDeviceInfo(VDDeviceInfo srcInfo) {
        if (srcInfo == null) {
            return null;
        }

        // sdk1.0 设备类型映射到新的设备类型
        int deviceType = 32;
        // Type mapping: the default is 32, a source type of 1 becomes 256, and 64 and 16 pass
        // through. Every other source type falls back to 32. Example: a source type of 2 ends up
        // as 32.
        if (srcInfo.getDeviceType() == 1) {
            deviceType = 256;
        } else if (srcInfo.getDeviceType() == 64) {
            deviceType = 64;
        } else if (srcInfo.getDeviceType() == 16) {
            deviceType = 16;
        }

        int deviceStatus = srcInfo.getDeviceStatus();
        // BLE discovery picks 1 and its absence picks 65536, then UDP discovery overrides either
        // with 2. Examples: BLE and UDP both found gives 2; neither found gives 65536; BLE only
        // gives 1.
        int connectType = !srcInfo.isBleFound() ? 65536 : 1;
        if (srcInfo.isUdpFound()) {
            connectType = 2;
        }
        // 0x20 已连接, 0x40 未连接
        if (srcInfo.isConnected()) {
            // Exactly one of the two connection bits ends up set, and all other status bits are
            // kept. Example: status 0x41 with isConnected true becomes 0x01 and then 0x21. Status
            // 0x21 with isConnected false becomes 0x61 and then 0x41.
            deviceStatus &= ~0x40;
            deviceStatus |= 0x20;
        } else {
            deviceStatus |= 0x40;
            deviceStatus &= ~0x20;
        }

        // The BLE id is the id callers see for branch-1 devices. The account id fills the slot
        // that the branch-2/3 path fills with getOpenId.
        DdsDeviceInfo dstInfo = new DdsDeviceInfo(srcInfo.getBleDeviceId(), srcInfo.getBleDeviceName(), deviceType,
                deviceStatus, srcInfo.getCapability(), connectType, srcInfo.getAccountId(),
                srcInfo.getWifiIp(), srcInfo.getScreenWidth(), srcInfo.getScreenHeight());
        dstInfo.setAndroidVersion(srcInfo.getAndroidVersion());
        return dstInfo;
    }

    /**
     * volatile publishes the fully constructed manager to threads that read it after the lock in
     * getInstance is released.
     */
    private volatile static DdsDeviceManager instance;

    /**
     * 获取代理设备类实例
     * @return DdsDeviceManager
     */
    public static DdsDeviceManager getInstance() {
        // Every call takes the class lock, not only the first. The null check inside the lock
        // ensures the constructor runs once.
        synchronized (DdsDeviceManager.class) {
            if (instance == null) {
                instance = new DdsDeviceManager();
            }
        }
        return instance;
    }

    /**
     * Looks up the back-end DeviceManager afresh on every call rather than caching it. Branch 2
     * asks CoWorkKit for its kit service, branch 3 asks CoWorkClient for its manager, and any
     * other branch gets null. A null return is why almost every method here ends with a -1, null
     * or false fallthrough.
     */
    private DeviceManager getV2DeviceManager() {
        DeviceManager deviceManager = null;
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 2) {
            deviceManager = (DeviceManager) CoWorkKit.getInstance().getKitService("DeviceManager");
        } else if (ddsSdkBranch == 3) {
            deviceManager = (DeviceManager) CoWorkClient.getInstance().getManager("DeviceManager");
        }
        return deviceManager;
    }

    /**
     * The three version helpers are true only on branch 3. A method gated on them rejects branches
     * 1 and 2 outright, whatever version DdsClient reports for them.
     */
    private boolean isDdsVersionGte13() {
        return DdsClient.getInstance().getSdkBranch() == 3
                && DdsClient.getInstance().isDdsVersionGte13();
    }

    private boolean isDdsVersionGte15() {
        return DdsClient.getInstance().getSdkBranch() == 3
                && DdsClient.getInstance().isDdsVersionGte15();
    }

    private boolean isDdsVersionGte17() {
        return DdsClient.getInstance().getSdkBranch() == 3
                && DdsClient.getInstance().isDdsVersionGte17();
    }

    /**
     * 绑定设备
     * @param dFlag 设备id
     * @param bundle 参数
     * @return 错误码
     */
    public int bindDevice(String dFlag, Bundle bundle) {
        // Gate order shared by most methods: first the branch or version check, answered with -12
        // and a warning, then DdsClient.checkManagerMethod. Only after both pass does the call
        // reach the back end; a -1 result means the DeviceManager lookup came back null.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: bindDevice");
            return -12;
        }

        // The code from checkManagerMethod is passed back unchanged, so callers may see codes that
        // this class never produces itself.
        int checkRet = DdsClient.getInstance().checkManagerMethod("bindDevice");
        if (checkRet != 0) {
            return checkRet;
        }

        String logInfo = "bindDevice, business: " + DdsClient.getInstance().getBusiness()
                + ", dFlag: " + DdsLogger.maskFlag(dFlag)
                + ", bundle: " + bundle;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            Log.d("v_dfs_sdk".concat(TAG), "real call bindDevice");
            // Unlike the per-device queries further down, bindDevice passes dFlag to the back end
            // as given, without the BLE-id lookup. It also takes the business from DdsClient
            // rather than from a parameter.
            return deviceManager.bindDevice(DdsClient.getInstance().getBusiness(), dFlag, bundle);
        }
        return -1;
    }

    /**
     * 查询授权状态
     * @param business 业务id
     * @return 授权状态，失败返回错误码
     */
    public int checkAuthor(int business) {
        // The branch-1 rejection comes before checkManagerMethod, so branch 1 always gets -12 here
        // even if the method check would also fail. A branch outside 1 to 3 passes both checks and
        // ends at -1.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: checkAuthor");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("checkAuthor");
        if (checkRet != 0) {
            return checkRet;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                return deviceManager.checkAuthor(business);
            }
        }
        return -1;
    }

    /**
     * 校验设备状态
     * @param business 业务id
     * @param dFlag 设备id
     * @param connectType 连接通道
     * @return 检查状态，失败返回错误码
     */
    public int checkDeviceStatus(int business, String dFlag, int connectType) {
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: checkDeviceStatus");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("checkDeviceStatus");
        if (checkRet != 0) {
            return checkRet;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                // The caller may hold a conn-center or other mapped id, and DdsDeviceIdUtils turns
                // it into the BLE id the back end is called with. The business comes from the
                // argument, not from DdsClient.
                String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
                return deviceManager.checkDeviceStatus(business, bleDeviceId, connectType);
            }
        }
        return -1;
    }

    /**
     * 查询隐私授权状态
     * @param business 业务id
     * @param privacyType 隐私类型
     * @return 隐私授权结果，失败返回错误码
     */
    public int checkPrivacyStatus(int business, int privacyType) {
        // Needs branch 3 at version 15 or later. business and privacyType are passed through
        // unchanged and logged in clear, while device ids elsewhere are logged through
        // DdsLogger.maskFlag.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: checkPrivacyStatus");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("checkPrivacyStatus");
        if (checkRet != 0) {
            return checkRet;
        }

        String logInfo = "checkPrivacyStatus business: " + business + " privacyType: " + privacyType;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            return deviceManager.checkPrivacyStatus(business, privacyType);
        }
        return -1;
    }

    /**
     * 连接设备
     * @param business 业务id
     * @param dFlag 设备id
     * @param connectType 连接类型
     * @param linkInfo 连接参数
     * @return 错误码
     */
    public int connectDevice(int business, String dFlag, int connectType, Bundle linkInfo) {
        // Has no branch gate, so branch 1 is served too. Only checkManagerMethod can reject the
        // call before the branch dispatch.
        int checkRet = DdsClient.getInstance().checkManagerMethod("connectDevice");
        if (checkRet != 0) {
            return checkRet;
        }

        // The BLE id is resolved once up front and used by both the branch-1 and the branch-2/3
        // calls. Both the original and the resolved id are logged masked.
        String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
        String logInfo = "connectDevice, business: " + DdsClient.getInstance().getBusiness()
                + ", dFlag: " + DdsLogger.maskFlag(dFlag)
                + ", bDFlag: " + DdsLogger.maskFlag(bleDeviceId)
                + ", connectType: " + connectType;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        // Branch 1 ignores business, connectType and linkInfo: it connects over BLE by id and
        // reports 0 as soon as the call returns without throwing. Any exception becomes -1.
        if (ddsSdkBranch == 1) {
            DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
            if (sdk1Manager != null) {
                try {
                    sdk1Manager.connectBleDevice(null, bleDeviceId, true);
                    return 0;
                } catch (Exception e) {
                    DdsLogger.error(TAG, "connectDevice error !", e);
                    return -1;
                }
            }
        } else if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                // From version 9 the Bundle overload is used and linkInfo is patched first.
                // patchConnParams edits the caller's Bundle in place, so the caller sees pkg_name
                // added afterwards. It only acts on branch 3 at version 13 or later, so on branch
                // 2 the bundle goes through untouched.
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    patchConnParams(linkInfo);
                    return deviceManager.connectDevice(business, bleDeviceId, connectType, linkInfo);
                } else {
                    return deviceManager.connectDevice(business, bleDeviceId, connectType);
                }
            }
        }
        return -1;
    }

    /**
     * 断开连接
     * @param business 业务id
     * @param dFlag 设备id
     * @param connectType 连接通道
     * @param info 断开参数
     * @return 错误码
     */
    public int disconnectDevice(int business, String dFlag, int connectType, Bundle info) {
        // The key passed to checkManagerMethod is "disConnectDevice", not this method's own
        // spelling. Any change to that check must keep matching this key.
        int checkRet = DdsClient.getInstance().checkManagerMethod("disConnectDevice");
        if (checkRet != 0) {
            return checkRet;
        }

        String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
        String logInfo = "disconnectDevice, business: " + DdsClient.getInstance().getBusiness()
                + ", dFlag: " + DdsLogger.maskFlag(dFlag)
                + ", bDFlag: " + DdsLogger.maskFlag(bleDeviceId)
                + ", connectType: " + connectType;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
            if (sdk1Manager != null) {
                try {
                    // Branch 1 disconnects over BLE by id only; business, connectType and info are
                    // not used. A return without an exception counts as 0.
                    sdk1Manager.disconnectBleDevice(bleDeviceId);
                    return 0;
                } catch (Exception e) {
                    DdsLogger.error(TAG, "disConnectDevice error !", e);
                    return -1;
                }
            }
        } else if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    // For connect type 64 the disconnect first goes through disConnectPC, with the
                    // close code taken from info's "code" key; the code defaults to 0 when info is
                    // null or lacks the key. Only a non-zero result falls back to the generic
                    // disconnectDevice, whose result is then returned. Example: if disConnectPC
                    // returns 3, disconnectDevice runs and its code is what the caller sees; if
                    // disConnectPC returns 0, the generic call is skipped.
                    if (connectType == 64) {
                        int closeCode = 0;
                        if (info != null) {
                            closeCode = info.getInt("code", 0);
                        }
                        int ret = deviceManager.disConnectPC(bleDeviceId, connectType, closeCode);
                        if (ret != 0) {
                            return deviceManager.disconnectDevice(business, bleDeviceId, connectType, info);
                        }
                        return ret;
                    } else {
                        return deviceManager.disconnectDevice(business, bleDeviceId, connectType, info);
                    }
                } else {
                    // Before version 9 the two-argument back-end call is used, so connectType and
                    // info are dropped.
                    return deviceManager.disConnectDevice(business, bleDeviceId);
                }
            }
        }
        return -1;
    }

    /**
     * 强制搜索
     * @return 错误码
     */
    public int forceDiscovery() {
        // Branch 2 is rejected with -12. Branches 1 and 3 each report 0 after making the request,
        // even when the back end is missing or, on branch 1, throws. Only an unknown branch ends
        // at -1.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 2) {
            DdsLogger.warn(TAG, "sdk2.0 not support method: forceDiscovery");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("forceDiscovery");
        if (checkRet != 0) {
            return checkRet;
        }

        if (ddsSdkBranch == 1) {
            DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
            if (sdk1Manager != null) {
                try {
                    sdk1Manager.startDiscovery();
                } catch (Exception e) {
                    DdsLogger.error(TAG, "forceDiscovery error !", e);
                }
            }
            return 0;
        } else if (ddsSdkBranch == 3) {
            // Branch 3 fetches the manager straight from CoWorkClient instead of through
            // getV2DeviceManager. It passes the whole BusinessInfo rather than a business id.
            DeviceManager deviceManager = (DeviceManager) CoWorkClient.getInstance().getManager(
                    "DeviceManager");
            if (deviceManager != null) {
                deviceManager.forceDiscovery(DdsClient.getInstance().getBusinessInfo());
            }
            return 0;
        }
        return -1;
    }

    /**
     * 获取所有绑定信息的设备列表
     * @return List<DdsDeviceInfo>
     */
    public List<DdsDeviceInfo> getAllBindDeviceInfo() {
        // Needs branch 3 at version 13 or later. A rejected method check returns null, so callers
        // cannot tell it apart from an empty or unavailable list.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: getAllBindDeviceInfo");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getAllBindDeviceInfo");
        if (checkRet != 0) {
            return null;
        }

        String logInfo = "getAllBindDeviceInfo, business: " + DdsClient.getInstance().getBusiness();
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            // Returns the devices whose bind info reports state 1, using one getBindInfo query per
            // device. A null or empty source gives null, but a non-empty source where no device
            // has state 1 gives an empty list. Example: three devices with one bound yield a
            // one-element list.
            List<DeviceInfoV2> srcDatas = deviceManager.getAllDeviceInfo(DdsClient.getInstance().getBusiness());
            if (srcDatas != null && !srcDatas.isEmpty()) {
                List<DdsDeviceInfo> dstDatas = new ArrayList<DdsDeviceInfo>();
                for (DeviceInfoV2 srcInfo : srcDatas) {
                    CoworkBindInfo bindInfo = deviceManager.getBindInfo(DdsClient.getInstance().getBusiness(),
                            srcInfo.getBleDeviceId());
                    // Devices with no bind info are skipped, along with any state other than 1.
                    if (bindInfo != null && bindInfo.getBindState() == 1) {
                        dstDatas.add(DdsDeviceInfo.fromDeviceInfoV2(srcInfo));
                    }
                }
                return dstDatas;
            }
        }
        return null;
    }

    /**
     * 获取connbase设备列表
     * @return List<DdsDeviceInfo>
     */
    public List<DdsDeviceInfo> getAllConnbaseDeviceList() {
        // Each entry passes through convertDeviceInfo, so on branch 3 the id may be swapped and an
        // Android-version lookup may run per device. A null source gives null and an empty source
        // gives an empty list, unlike the DeviceInfoV2 list queries, which turn empty into null.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getAllConnbaseDeviceList");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getAllConnbaseDeviceList");
        if (checkRet != 0) {
            return null;
        }

        String logInfo = "getAllConnbaseDeviceList, business: " + DdsClient.getInstance().getBusiness();
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                // CopyOnWriteArrayList lets callers iterate the returned list while other threads
                // modify it. Each add copies the backing array.
                List<DdsDeviceInfo> deviceInfos = new CopyOnWriteArrayList<DdsDeviceInfo>();
                List<DeviceInfo> srcDeviceInfos = deviceManager.getAllConnbaseDeviceList();
                if (srcDeviceInfos != null) {
                    for (DeviceInfo srcInfo : srcDeviceInfos) {
                        deviceInfos.add(convertDeviceInfo(srcInfo));
                    }
                    return deviceInfos;
                }
            }
        }
        return null;
    }

    /**
     * 获取所有设备信息
     * @return List<DdsDeviceInfo>
     */
    public List<DdsDeviceInfo> getAllDeviceInfo() {
        // Unlike getAllBindDeviceInfo, no bind filter is applied and no per-device query is made.
        // Ids are not recorded in DdsDeviceIdUtils either.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: getAllDeviceInfo");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getAllDeviceInfo");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            List<DeviceInfoV2> srcDatas = deviceManager.getAllDeviceInfo(DdsClient.getInstance().getBusiness());
            if (srcDatas != null && !srcDatas.isEmpty()) {
                List<DdsDeviceInfo> dstDatas = new ArrayList<DdsDeviceInfo>();
                for (DeviceInfoV2 srcInfo : srcDatas) {
                    dstDatas.add(DdsDeviceInfo.fromDeviceInfoV2(srcInfo));
                }
                return dstDatas;
            }
        }
        return null;
    }

    /**
     * 获取设备列表，并更新设备id映射
     * @return List<DdsDeviceInfo>
     */
    public List<DdsDeviceInfo> getAllDeviceList() {
        // The only device-list query that records ids in DdsDeviceIdUtils. dFlag lookups in other
        // methods therefore depend on this method, initDeviceIdInfoMap or the adapter events
        // having run. There is no branch gate: branch 1 uses its own device list, branches 2 and 3
        // use the DeviceManager.
        int checkRet = DdsClient.getInstance().checkManagerMethod("getAllDeviceList");
        if (checkRet != 0) {
            return null;
        }

        int business = DdsClient.getInstance().getBusiness();
        String logInfo = "getAllDeviceList business: " + business;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
            if (sdk1Manager != null) {
                try {
                    List<DdsDeviceInfo> deviceInfos = new CopyOnWriteArrayList<DdsDeviceInfo>();
                    List<VDDeviceInfo> srcDeviceInfos = sdk1Manager.getAllVDDevices();
                    if (srcDeviceInfos != null) {
                        for (VDDeviceInfo srcInfo : srcDeviceInfos) {
                            DdsDeviceInfo deviceInfo = convertVDDeviceInfo(srcInfo);
                            // Branch 1 records the converted connect type (1, 2 or 65536 from
                            // convertVDDeviceInfo), not a value read from the source object.
                            DdsDeviceIdUtils.getInstance().updateDeviceIdInfo(srcInfo.getDeviceId(),
                                    srcInfo.getBleDeviceId(), deviceInfo.getConnectType());
                            deviceInfos.add(deviceInfo);
                        }
                        return deviceInfos;
                    }
                } catch (Exception e) {
                    DdsLogger.error(TAG, "getAllDeviceList error !", e);
                }
            }
        } else if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                List<DdsDeviceInfo> deviceInfos = new CopyOnWriteArrayList<DdsDeviceInfo>();
                List<DeviceInfo> srcDeviceInfos = null;
                // The source list depends on the reported version: 17 or later filters by
                // business, 14 or later takes connected or found devices, and older versions take
                // the full list. These checks call DdsClient directly rather than the
                // branch-3-only helpers, so they apply on branch 2 as well as branch 3.
                // initDeviceIdInfoMap uses the same selection.
                if (DdsClient.getInstance().isDdsVersionGte17()) {
                    srcDeviceInfos = deviceManager.getAllDeviceListByBiz(business, null);
                } else if (DdsClient.getInstance().isDdsVersionGte14()) {
                    srcDeviceInfos = deviceManager.getConnectedOrFoundList();
                } else {
                    srcDeviceInfos = deviceManager.getAllDeviceList();
                }

                if (srcDeviceInfos != null) {
                    for (DeviceInfo srcInfo : srcDeviceInfos) {
                        // Conversion runs before the id update, so the conn-center swap inside
                        // convertDeviceInfo reads the mapping as it stood before this device was
                        // recorded.
                        DdsDeviceInfo deviceInfo = convertDeviceInfo(srcInfo);
                        DdsDeviceIdUtils.getInstance().updateDeviceIdInfo(srcInfo.getDeviceId(),
                                srcInfo.getBleDeviceId(), srcInfo.getConnectType());
                        deviceInfos.add(deviceInfo);
                    }
                    return deviceInfos;
                }
            }
        }
        return null;
    }

    /**
     * 仅返回对应能力的设备列表
     * @param capacity 设备能力
     * @return List<DdsDeviceInfo>
     */
    public List<DdsDeviceInfo> getAllDeviceListByCap(int capacity) {
        // Same shape as getAllConnbaseDeviceList, but the back end filters by the capacity
        // argument. Ids are not recorded.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getAllDeviceListByCap");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getAllDeviceListByCap");
        if (checkRet != 0) {
            return null;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                List<DdsDeviceInfo> deviceInfos = new CopyOnWriteArrayList<DdsDeviceInfo>();
                List<DeviceInfo> srcDeviceInfos = deviceManager.getAllDeviceList(capacity);
                if (srcDeviceInfos != null) {
                    for (DeviceInfo srcInfo : srcDeviceInfos) {
                        deviceInfos.add(convertDeviceInfo(srcInfo));
                    }
                    return deviceInfos;
                }
            }
        }
        return null;
    }

    /**
     * 获取指定设备绑定信息
     * @param dFlag 设备id
     * @return DdsBindInfo
     */
    public DdsBindInfo getBindInfo(String dFlag) {
        // Gated on version 13 on branch 3. It translates dFlag to the BLE id and wraps the
        // back-end bind info, giving null when the back end has none.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: getBindInfo");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getBindInfo");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            CoworkBindInfo srcInfo = deviceManager.getBindInfo(DdsClient.getInstance().getBusiness(), bleDeviceId);
            if (srcInfo != null) {
                return DdsBindInfo.fromBindInfo(srcInfo);
            }
        }
        return null;
    }

    /**
     * 获取指定设备能力信息
     * @param dFlag 设备id
     * @return List<DdsCapacityInfo>
     */
    public List<DdsCapacityInfo> getCapacityInfo(String dFlag) {
        // An empty capacity list from the back end is reported as null, the same as a failure.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: getCapacityInfo");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getCapacityInfo");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            List<CoworkCapacityInfo> srcDatas = deviceManager.getCapacityInfo(DdsClient.getInstance().getBusiness(),
                    bleDeviceId);
            if (srcDatas != null && !srcDatas.isEmpty()) {
                List<DdsCapacityInfo> dstDatas = new ArrayList<DdsCapacityInfo>();
                for (CoworkCapacityInfo srcInfo : srcDatas) {
                    dstDatas.add(DdsCapacityInfo.fromCapacityInfo(srcInfo));
                }
                return dstDatas;
            }
        }
        return null;
    }

    /**
     * 获取指定设备连接信息
     * @param dFlag 设备id
     * @param connectType 连接类型
     * @return DdsConnInfo
     */
    public DdsConnInfo getConnInfo(String dFlag, int connectType) {
        // There are two getConnInfo overloads. This one needs version 13 and no Bundle; the
        // three-argument one needs version 15 and checks the separate key "getConnInfo2".
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: getConnInfo");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getConnInfo");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            String logInfo = "getConnInfo dFlag: " + DdsLogger.maskFlag(dFlag)
                    + " bDFlag: " + DdsLogger.maskFlag(bleDeviceId)
                    + ", connectType: " + connectType;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            CoworkConnInfo srcInfo = deviceManager.getConnInfo(DdsClient.getInstance().getBusiness(),
                    bleDeviceId, connectType);
            if (srcInfo != null) {
                return DdsConnInfo.fromConnInfo(srcInfo);
            }
        }
        return null;
    }

    /**
     * 获取指定设备连接信息
     * @param dFlag 设备id
     * @param connectType 连接类型
     * @param bundle 参数
     * @return DdsConnInfo
     */
    public DdsConnInfo getConnInfo(String dFlag, int connectType, Bundle bundle) {
        // The Bundle is passed to the back end as given; unlike connectDevice, no pkg_name is
        // patched in.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: getConnInfo2");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getConnInfo2");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            String logInfo = "getConnInfo2 dFlag: " + DdsLogger.maskFlag(dFlag)
                    + " bDFlag: " + DdsLogger.maskFlag(bleDeviceId)
                    + ", connectType: " + connectType;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            CoworkConnInfo srcInfo = deviceManager.getConnInfo(DdsClient.getInstance().getBusiness(),
                    bleDeviceId, connectType, bundle);
            if (srcInfo != null) {
                return DdsConnInfo.fromConnInfo(srcInfo);
            }
        }
        return null;
    }

    /**
     * 获取指定设备所有连接信息
     * @param dFlag 设备id
     * @return List<DdsConnInfo>
     */
    public List<DdsConnInfo> getConnInfoList(String dFlag) {
        // Empty results from the back end become null, so a device with no connections looks the
        // same as a rejected call.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: getConnInfoList");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getConnInfoList");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            List<CoworkConnInfo> srcDatas = deviceManager.getConnInfoList(DdsClient.getInstance().getBusiness(),
                    bleDeviceId);
            if (srcDatas != null && !srcDatas.isEmpty()) {
                List<DdsConnInfo> dstDatas = new ArrayList<DdsConnInfo>();
                for (CoworkConnInfo srcInfo : srcDatas) {
                    dstDatas.add(DdsConnInfo.fromConnInfo(srcInfo));
                }
                return dstDatas;
            }
        }
        return null;
    }

    /**
     * 获取指定设备所有连接信息
     * @param dFlag 设备id
     * @param bundle 参数
     * @return List<DdsConnInfo>
     */
    public List<DdsConnInfo> getConnInfoList(String dFlag, Bundle bundle) {
        // Version-15 variant with an extra Bundle, checked under the key "getConnInfoList2".
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: getConnInfoList2");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getConnInfoList2");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            List<CoworkConnInfo> srcDatas = deviceManager.getConnInfoList(DdsClient.getInstance().getBusiness(),
                    bleDeviceId, bundle);
            if (srcDatas != null && !srcDatas.isEmpty()) {
                List<DdsConnInfo> dstDatas = new ArrayList<DdsConnInfo>();
                for (CoworkConnInfo srcInfo : srcDatas) {
                    dstDatas.add(DdsConnInfo.fromConnInfo(srcInfo));
                }
                return dstDatas;
            }
        }
        return null;
    }

    /**
     * 链路配对信息查询
     * @param dFlag 设备id
     * @param connectType 连接类型
     * @return 配对结果，失败返回错误码
     */
    public int getConnPairState(String dFlag, int connectType) {
        // Returns the back-end pair state unchanged. Callers must tell it apart from the -12, -1
        // and method-check codes this method can also return.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: getConnPairState");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getConnPairState");
        if (checkRet != 0) {
            return checkRet;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            String logInfo = "getConnPairState dFlag: " + DdsLogger.maskFlag(dFlag)
                    + " bDFlag: " + DdsLogger.maskFlag(bleDeviceId)
                    + ", connectType: " + connectType;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            int connPairState = deviceManager.getConnPairState(DdsClient.getInstance().getBusiness(),
                    bleDeviceId, connectType);
            Log.d("v_dfs_sdk".concat(TAG), "getConnPairState connPairState: " + connPairState);
            return connPairState;
        }
        return -1;
    }

    /**
     * 查询链路安全状态
     * @param dFlag 设备id
     * @param connectType 连接类型
     * @return 安全状态，失败返回错误码
     */
    public int getConnSafetyState(String dFlag, int connectType) {
        // Same flow as getConnPairState, for the safety state. Both the input and the resolved id
        // are logged masked, and the raw result is logged before it is returned.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: getConnSafetyState");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getConnSafetyState");
        if (checkRet != 0) {
            return checkRet;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            String logInfo = "getConnSafetyState dFlag: " + DdsLogger.maskFlag(dFlag)
                    + " bDFlag: " + DdsLogger.maskFlag(bleDeviceId)
                    + ", connectType: " + connectType;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            int connSafetyState = deviceManager.getConnSafetyState(DdsClient.getInstance().getBusiness(),
                    bleDeviceId, connectType);
            Log.d("v_dfs_sdk".concat(TAG), "getConnSafetyState connSafetyState: " + connSafetyState);
            return connSafetyState;
        }
        return -1;
    }

    /**
     * 获取指定连接使用情况
     * @param dFlag 设备id
     * @param connectType 连接类型
     * @return DdsConnUseInfo
     */
    public DdsConnUseInfo getConnUseInfo(String dFlag, int connectType) {
        // Needs version 15 on branch 3. A null use-info from the back end yields null.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: getConnUseInfo");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getConnUseInfo");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            String logInfo = "getConnUseInfo dFlag: " + DdsLogger.maskFlag(dFlag) + " bleDFlag: "
                    + DdsLogger.maskFlag(bleDeviceId);
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            CoworkConnUseInfo srcInfo = deviceManager.getConnUseInfo(DdsClient.getInstance().getBusiness(),
                            bleDeviceId, connectType);
            if (srcInfo != null) {
                return DdsConnUseInfo.fromCoworkConnUseInfo(srcInfo);
            }
        }
        return null;
    }

    /**
     * 获取connbase连接信息
     * @param uuid 设备id
     * @return 连接信息字符串
     */
    public String getConnbaseConnectInfo(String uuid) {
        // The parameter named uuid is treated like any dFlag and translated to the BLE id. The
        // back-end call itself takes no business id.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getConnbaseConnectInfo");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getConnbaseConnectInfo");
        if (checkRet != 0) {
            return null;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(uuid);
                String logInfo = "getConnbaseConnectInfo, business: "
                        + DdsClient.getInstance().getBusiness()
                        + ", dFlag: " + DdsLogger.maskFlag(uuid)
                        + ", bDFlag: " + DdsLogger.maskFlag(bleDeviceId);
                Log.d("v_dfs_sdk".concat(TAG), logInfo);
                return deviceManager.getConnbaseConnectInfo(bleDeviceId);
            }
        }
        return null;
    }

    /**
     * 通过dFlag查询connbase设备
     * @param dFlag 设备id
     * @param bundle 查询参数
     * @return DeviceInfo
     */
    public DeviceInfo getConnbaseDevice(String dFlag, Bundle bundle) {
        // Needs version 17 on branch 3. Unlike the other device lookups, it returns the back end's
        // DeviceInfo unconverted, so its id is the BLE id even on branch 3 and no Android-version
        // lookup runs.
        if (!isDdsVersionGte17()) {
            DdsLogger.warn(TAG, "sdk not support method: getConnbaseDevice");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getConnbaseDevice");
        if (checkRet != 0) {
            return null;
        }

        int business = DdsClient.getInstance().getBusiness();
        String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
        String logInfo = "getConnbaseDevice, business: " + business
                + ", dFlag: " + DdsLogger.maskFlag(dFlag)
                + ", bDFlag: " + DdsLogger.maskFlag(bleDeviceId)
                + ", bundle: " + bundle;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            return deviceManager.getConnbaseDevice(business, bleDeviceId, bundle);
        }
        return null;
    }

    /**
     * 获取指定设备信息
     * @param dFlag 设备id
     * @return DdsDeviceInfo
     */
    public DdsDeviceInfo getDeviceInfoById(String dFlag) {
        // Resolves dFlag to the BLE id and converts the DeviceInfoV2 through
        // DdsDeviceInfo.fromDeviceInfoV2 rather than convertDeviceInfo, so no conn-center swap
        // applies.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: getDeviceInfoById");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getDeviceInfoById");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            DeviceInfoV2 deviceInfoV2 = deviceManager.getDeviceInfoById(DdsClient.getInstance().getBusiness(),
                    bleDeviceId);
            if (deviceInfoV2 != null) {
                return DdsDeviceInfo.fromDeviceInfoV2(deviceInfoV2);
            }
        }
        return null;
    }

    /**
     * 获取本机能力信息
     * @return List<DdsCapacityInfo>
     */
    public List<DdsCapacityInfo> getLocalCapacityInfo() {
        // The business comes from DdsClient, and an empty capacity list is reported as null.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: getLocalCapacityInfo");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getLocalCapacityInfo");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            List<CoworkCapacityInfo> srcDatas = deviceManager.getLocalCapacityInfo(DdsClient.getInstance()
                    .getBusiness());
            if (srcDatas != null && !srcDatas.isEmpty()) {
                List<DdsCapacityInfo> dstDatas = new ArrayList<DdsCapacityInfo>();
                for (CoworkCapacityInfo srcInfo : srcDatas) {
                    dstDatas.add(DdsCapacityInfo.fromCapacityInfo(srcInfo));
                }
                return dstDatas;
            }
        }
        return null;
    }

    /**
     * 获取本机设备信息
     * @return DdsDeviceInfo
     */
    public DdsDeviceInfo getLocalDevice() {
        // No branch gate. Branch 1 converts the local VDDeviceInfo and returns null on any
        // exception. Branches 2 and 3 go through convertDeviceInfo, so on branch 3 the local id
        // can come back as its conn-center id.
        int checkRet = DdsClient.getInstance().checkManagerMethod("getLocalDevice");
        if (checkRet != 0) {
            return null;
        }

        Log.d("v_dfs_sdk".concat(TAG), "getLocalDevice business: " + DdsClient.getInstance().getBusiness());
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
            if (sdk1Manager != null) {
                try {
                    VDDeviceInfo sdkLocalDeviceInfo = sdk1Manager.getVDLocalDevice();
                    return convertVDDeviceInfo(sdkLocalDeviceInfo);
                } catch (Exception e) {
                    DdsLogger.error(TAG, "getLocalDevice error !", e);
                }
            }
        } else if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                DeviceInfo srcInfo = deviceManager.getLocalDevice();
                return convertDeviceInfo(srcInfo);
            }
        }
        return null;
    }

    /**
     * 获取本机p2p连接的ip地址
     * @return String
     */
    public String getLocalP2pIp() {
        // Branches 2 and 3 only. The IP string is returned as the back end gives it, and null
        // covers both rejection and absence.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getLocalP2pIp");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getLocalP2pIp");
        if (checkRet != 0) {
            return null;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                return deviceManager.getLocalP2pIp();
            }
        }
        return null;
    }

    /**
     * 获取本机开关信息
     * @return List<DdsSwitchInfo>
     */
    public List<DdsSwitchInfo> getLocalSwitchInfo() {
        // Switch list for the local device; empty is turned into null, like the other list queries
        // gated on version 13.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: getLocalSwitchInfo");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getLocalSwitchInfo");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            List<CoworkSwitchInfo> srcDatas = deviceManager.getLocalSwitchInfo(DdsClient.getInstance().getBusiness());
            if (srcDatas != null && !srcDatas.isEmpty()) {
                List<DdsSwitchInfo> dstDatas = new ArrayList<DdsSwitchInfo>();
                for (CoworkSwitchInfo srcInfo : srcDatas) {
                    dstDatas.add(DdsSwitchInfo.fromSwitchInfo(srcInfo));
                }
                return dstDatas;
            }
        }
        return null;
    }

    /**
     * 获取本机属性信息
     * @param business 业务
     * @param propertyItems 属性列表
     * @return Bundle
     */
    public Bundle getLocalProperties(int business, String[] propertyItems) {
        // Branches 2 and 3 only. business and propertyItems are forwarded untouched, and the
        // returned Bundle is the one the back end gives.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getLocalProperties");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getLocalProperties");
        if (checkRet != 0) {
            return null;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                return deviceManager.getLocalProperties(business, propertyItems);
            }
        }
        return null;
    }

    /**
     * 获取远端设备属性信息
     * @param dFlag 设备id
     * @param business 业务id
     * @param propertyItems 属性列表
     * @return Bundle
     */
    public Bundle getRemoteProperties(String dFlag, int business, String[] propertyItems) {
        // Resolves dFlag to the BLE id. The back end takes the id first and the business second.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getRemoteProperties");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getRemoteProperties");
        if (checkRet != 0) {
            return null;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
                return deviceManager.getRemoteProperties(bleDeviceId, business, propertyItems);
            }
        }
        return null;
    }

    /**
     * 获取设备投屏状态
     * @param dFlag 设备id
     * @return boolean
     */
    public boolean getScreenMirrorStatus(String dFlag) {
        // false is returned both when mirroring is off and when the call is rejected or the
        // manager is missing, so callers cannot tell these apart.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getScreenMirrorStatus");
            return false;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getScreenMirrorStatus");
        if (checkRet != 0) {
            return false;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
                return deviceManager.getScreenMirrorStatus(bleDeviceId);
            }
        }
        return false;
    }

    /**
     * 获取指定设备开关信息
     * @param dFlag 设备id
     * @return List<DdsSwitchInfo>
     */
    public List<DdsSwitchInfo> getSwitchInfo(String dFlag) {
        // Per-device counterpart of getLocalSwitchInfo: dFlag is resolved to the BLE id first.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: getSwitchInfo");
            return null;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getSwitchInfo");
        if (checkRet != 0) {
            return null;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            List<CoworkSwitchInfo> srcDatas = deviceManager.getSwitchInfo(DdsClient.getInstance().getBusiness(),
                    bleDeviceId);
            if (srcDatas != null && !srcDatas.isEmpty()) {
                List<DdsSwitchInfo> dstDatas = new ArrayList<DdsSwitchInfo>();
                for (CoworkSwitchInfo srcInfo : srcDatas) {
                    dstDatas.add(DdsSwitchInfo.fromSwitchInfo(srcInfo));
                }
                return dstDatas;
            }
        }
        return null;
    }

    /**
     * 获取开关状态
     * @param switchType 开关类型
     * @return boolean
     */
    public boolean getSwitchStatus(int switchType) {
        // As in getScreenMirrorStatus, false doubles as the failure result. switchType is passed
        // through with no device id.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: getSwitchStatus");
            return false;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("getSwitchStatus");
        if (checkRet != 0) {
            return false;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                return deviceManager.getSwitchStatus(switchType);
            }
        }
        return false;
    }

    /**
     * 初始化本地设备和已连接设备的蓝牙id，openId设备映射
     */
    public void initDeviceIdInfoMap() {
        // Rebuilds the id mapping from scratch, keying every entry by BLE id. A rejected method
        // check returns before clearDeviceIdMap and leaves the old map. Once past that point the
        // map is cleared, so any later failure leaves it empty or partly filled.
        int checkRet = DdsClient.getInstance().checkManagerMethod("initDeviceIdInfoMap");
        if (checkRet != 0) {
            return;
        }

        int business = DdsClient.getInstance().getBusiness();
        Log.d("v_dfs_sdk".concat(TAG), "initDeviceIdInfoMap business: " + business);
        DdsDeviceIdUtils.getInstance().clearDeviceIdMap();
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
            if (sdk1Manager != null) {
                try {
                    // Branch 1 records the local device and then every known device, each with its
                    // device id and no third id. An exception stops the loop part-way.
                    VDDeviceInfo localDeviceInfo = sdk1Manager.getVDLocalDevice();
                    if (localDeviceInfo != null) {
                        DdsDeviceIdInfo deviceIdInfo = new DdsDeviceIdInfo(localDeviceInfo.getBleDeviceId(),
                                localDeviceInfo.getDeviceId(), null);
                        DdsDeviceIdUtils.getInstance().putDeviceIdInfo(localDeviceInfo.getBleDeviceId(), deviceIdInfo);
                    }
                    List<VDDeviceInfo> sdkDeviceInfos = sdk1Manager.getAllVDDevices();
                    if (sdkDeviceInfos != null) {
                        for (VDDeviceInfo deviceInfo : sdkDeviceInfos) {
                            DdsDeviceIdInfo deviceIdInfo = new DdsDeviceIdInfo(deviceInfo.getBleDeviceId(),
                                    deviceInfo.getDeviceId(), null);
                            DdsDeviceIdUtils.getInstance().putDeviceIdInfo(deviceInfo.getBleDeviceId(), deviceIdInfo);
                        }
                    }
                } catch (Exception e) {
                    DdsLogger.error(TAG, "initDeviceIdInfoMap error !", e);
                }
            }
        } else if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            // The service manager supplies conn-center ids for branch-2/3 entries. When it is
            // missing, entries are stored with null in that slot.
            DdsServiceManager serviceManager = (DdsServiceManager) DdsClient.getInstance().getManager("VdfsServiceManager");
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                DeviceInfo localDevice = deviceManager.getLocalDevice();
                if (localDevice != null) {
                    String connCenterId = null;
                    if (serviceManager != null) {
                        connCenterId = serviceManager.getConCenterDeviceId(localDevice.getBleDeviceId());
                    }
                    DdsDeviceIdInfo deviceIdInfo = new DdsDeviceIdInfo(localDevice.getBleDeviceId(),
                            localDevice.getDeviceId(), connCenterId);
                    DdsDeviceIdUtils.getInstance().putDeviceIdInfo(localDevice.getBleDeviceId(), deviceIdInfo);
                }

                List<DeviceInfo> deviceInfos = null;
                // Same version-based choice of source list as getAllDeviceList.
                if (DdsClient.getInstance().isDdsVersionGte17()) {
                    deviceInfos = deviceManager.getAllDeviceListByBiz(business, null);
                } else if (DdsClient.getInstance().isDdsVersionGte14()) {
                    deviceInfos = deviceManager.getConnectedOrFoundList();
                } else {
                    deviceInfos = deviceManager.getAllDeviceList();
                }

                if (deviceInfos != null) {
                    for (DeviceInfo deviceInfo : deviceInfos) {
                        DdsDeviceIdInfo deviceIdInfo;
                        if (DdsClient.getInstance().isDdsVersionGte9()) {
                            // From version 9, devices with connect type 64 or 33554432 store their
                            // device id in the third slot and null in the second. All other
                            // devices store the device id second and look up a conn-center id for
                            // the third. Before version 9 the third slot is always null.
                            if (deviceInfo.getConnectType() == 64
                                    || deviceInfo.getConnectType() == 33554432) {
                                deviceIdInfo = new DdsDeviceIdInfo(deviceInfo.getBleDeviceId(), null,
                                        deviceInfo.getDeviceId());
                            } else {
                                String connCenterId = null;
                                if (serviceManager != null) {
                                    connCenterId = serviceManager.getConCenterDeviceId(deviceInfo.getBleDeviceId());
                                }
                                deviceIdInfo = new DdsDeviceIdInfo(deviceInfo.getBleDeviceId(),
                                        deviceInfo.getDeviceId(), connCenterId);
                            }
                        } else {
                            deviceIdInfo = new DdsDeviceIdInfo(deviceInfo.getBleDeviceId(),
                                    deviceInfo.getDeviceId(), null);
                        }
                        DdsDeviceIdUtils.getInstance().putDeviceIdInfo(deviceInfo.getBleDeviceId(), deviceIdInfo);
                    }
                }

                // On version 13 or later, the DeviceInfoV2 list is written after the device list,
                // under the same BLE-id keys, with UUID and VAID as the two other ids.
                // onDiscoveryStateChanged records entries with the same three values.
                if (DdsClient.getInstance().isDdsVersionGte13()) {
                    List<DeviceInfoV2> deviceInfoV2s = deviceManager.getAllDeviceInfo(business);
                    if (deviceInfoV2s != null) {
                        for (DeviceInfoV2 deviceInfoV2 : deviceInfoV2s) {
                            DdsDeviceIdInfo deviceIdInfo = new DdsDeviceIdInfo(deviceInfoV2.getBleDeviceId(),
                                    deviceInfoV2.getDevUUID(), deviceInfoV2.getDevVAID());
                            DdsDeviceIdUtils.getInstance().putDeviceIdInfo(deviceInfoV2.getBleDeviceId(), deviceIdInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * 打开授权弹窗
     * @param requestCode 申请码
     * @return 错误码
     */
    public int openAuthorDialog(int requestCode) {
        // Branches 2 and 3 only. requestCode goes straight to the back end and its result is
        // returned.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: openAuthorDialog");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("openAuthorDialog");
        if (checkRet != 0) {
            return checkRet;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                return deviceManager.openAuthorDialog(requestCode);
            }
        }
        return -1;
    }

    /**
     * 打开隐私授权弹窗
     * @param business 业务id
     * @param privacyType 隐私类型
     * @return 隐私授权结果，失败返回错误码
     */
    public int openPrivacyDialog(int business, int privacyType) {
        // Needs version 15 on branch 3. Returns the back-end result for the dialog request.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: openPrivacyDialog");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("openPrivacyDialog");
        if (checkRet != 0) {
            return checkRet;
        }

        String logInfo = "openPrivacyDialog business: " + business + " privacyType: " + privacyType;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            return deviceManager.openPrivacyDialog(business, privacyType);
        }
        return -1;
    }

    /**
     * 连接参数中未带包名时补充当前业务包名
     * @param info 连接参数
     */
    public void patchConnParams(Bundle info) {
        // Adds the current business's package name under "pkg_name" only when the key is absent,
        // so a value supplied by the caller always wins. Does nothing on branches 1 and 2, on
        // branch 3 below version 13, for a null bundle, or when BusinessInfo is null. Example: a
        // bundle holding only "x" gains pkg_name; one already holding pkg_name is left as it was.
        if (!isDdsVersionGte13()) {
            return;
        }

        if (info == null) {
            return;
        }

        if (!info.containsKey("pkg_name")) {
            BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
            if (businessInfo != null) {
                info.putString("pkg_name", businessInfo.getPackageName());
            }
        }
    }

    /**
     * 刷新设备列表
     * @return 错误码
     */
    public int refreshDeviceList() {
        // Needs version 15 on branch 3; the back-end result is returned.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: refreshDeviceList");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("refreshDeviceList");
        if (checkRet != 0) {
            return checkRet;
        }

        int business = DdsClient.getInstance().getBusiness();
        Log.d("v_dfs_sdk".concat(TAG), "refreshDeviceList business: " + business);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            return deviceManager.refreshDeviceList(business);
        }
        return -1;
    }

    /**
     * 注册所有设备cb
     * @param business 业务id
     */
    public void registerAllListeners(int business) {
        // Replays every stored adapter against the back end for the given business without
        // touching the maps, and makes no checkManagerMethod call. Branch 1 registers both adapter
        // sets and then starts discovery even when both maps are empty. A single exception
        // abandons the rest.
        Log.d("v_dfs_sdk".concat(TAG), "registerAllListeners business: " + business);
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            try {
                DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
                if (sdk1Manager != null) {
                    for (V1DeviceStatusCallbackImpl cb : mV1DeviceChangeCallbacks.keySet()) {
                        sdk1Manager.registerDeviceChangeListener(cb);
                    }
                    for (V1BleDeviceCallbackImpl cb : mV1BleDeviceCallbacks.keySet()) {
                        sdk1Manager.registerBleDeviceListener(cb);
                    }
                    sdk1Manager.startDiscovery();
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "registerAllListeners error !", e);
            }
        } else if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                for (V2DeviceStatusCallbackImpl cb : mV2DeviceChangeCallbacks.keySet()) {
                    // On branch 2 a status adapter is only registered through startDiscovery, and
                    // it is skipped when BusinessInfo is null. Branch 3 uses
                    // registerDeviceStatusListener.
                    if (ddsSdkBranch == 2) {
                        BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
                        if (businessInfo != null) {
                            deviceManager.startDiscovery(business, businessInfo.getDeviceTypes(),
                                    businessInfo.getDiscoveryTypes(), cb);
                        }
                    } else {
                        deviceManager.registerDeviceStatusListener(business, cb);
                    }
                }
                // State-change adapters are replayed only on version 13 and process or property
                // adapters only on version 9, matching when they are created. Authorization
                // adapters are replayed on every branch-2/3 version.
                if (DdsClient.getInstance().isDdsVersionGte13()) {
                    for (V2DeviceStateChangeCallbackImpl cb : mV2DeviceStateChangeCallbacks.keySet()) {
                        deviceManager.registerDeviceStateChangeListener(business, cb);
                    }
                }
                for (V2AppAuthorCallbackImpl cb : mV2AppAuthorCallbacks.keySet()) {
                    deviceManager.registerAuthor(business, cb);
                }
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    for (V2ProcessStateCallbackImpl cb : mV2ProcessStateCallbacks.keySet()) {
                        // The package names stored in the adapter when it was created are reused
                        // here, not those of any later registerDeviceAppListener call.
                        deviceManager.registerProcessStateListener(business, cb.getPackageNames(), cb);
                    }
                    for (V2PropertyChangeCallbackImpl cb : mV2PropertyChangeCallbacks.keySet()) {
                        deviceManager.registerPropertyChangeListener(business, cb);
                    }
                }
            }
        }
    }

    /**
     * 注册云端设备
     * @return 错误码
     */
    public int registerCloudDevice() {
        // Branches 2 and 3 only. Takes no device or business arguments and returns the back-end
        // code.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: registerCloudDevice");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("registerCloudDevice");
        if (checkRet != 0) {
            return checkRet;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                return deviceManager.registerCloudDevice();
            }
        }
        return -1;
    }

    /**
     * 注册设备app监听者，监听默认包名
     * @param business 业务id
     * @param callback 接口回调
     * @return 错误码
     */
    public int registerDeviceAppListener(int business, IDdsDeviceAppListener callback) {
        // Convenience overload that listens to one fixed default package name.
        return registerDeviceAppListener(business, new String[]{"com.vivo.vdfs"}, callback);
    }

    /**
     * 注册设备app监听者
     * @param business 业务id
     * @param packageNames 包名列表
     * @param callback 接口回调
     * @return 错误码
     */
    public int registerDeviceAppListener(int business, String[] packageNames, IDdsDeviceAppListener callback) {
        // A null callback throws before any branch check. On branches 2 and 3 the listener gets an
        // authorization adapter and, from version 9, process-state and property adapters too. A
        // listener that is already known reuses its existing adapters instead of gaining new ones.
        // There is no checkManagerMethod call, and 0 is returned on every path past the branch-1
        // rejection.
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: registerDeviceAppListener");
            return -12;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            String logInfo = "registerDeviceAppListener, business: " + business
                    + ", pkgNames: " + packageNames + ", callback: " + callback;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            V2AppAuthorCallbackImpl v2AppAuthorCallback;
            V2ProcessStateCallbackImpl v2ProcessStateCallback = null;
            V2PropertyChangeCallbackImpl v2PropertyChangeCallback = null;
            // containsValue scans the whole map. The reverse lookup then finds the adapter already
            // paired with this listener, so the back end is handed the same object again.
            if (!mV2AppAuthorCallbacks.containsValue(callback)) {
                v2AppAuthorCallback = new V2AppAuthorCallbackImpl();
                mV2AppAuthorCallbacks.put(v2AppAuthorCallback, callback);
            } else {
                v2AppAuthorCallback = (V2AppAuthorCallbackImpl) MapReverseLookup.getKeyByValue(mV2AppAuthorCallbacks, callback);
            }
            if (DdsClient.getInstance().isDdsVersionGte9()) {
                if (!mV2ProcessStateCallbacks.containsValue(callback)) {
                    // The adapter keeps a copy of packageNames taken now. A later call for the
                    // same listener with other names passes the new names to the back end but
                    // leaves this copy unchanged.
                    v2ProcessStateCallback = new V2ProcessStateCallbackImpl(packageNames);
                    mV2ProcessStateCallbacks.put(v2ProcessStateCallback, callback);
                } else {
                    v2ProcessStateCallback = (V2ProcessStateCallbackImpl) MapReverseLookup.getKeyByValue(mV2ProcessStateCallbacks, callback);
                }
                if (!mV2PropertyChangeCallbacks.containsValue(callback)) {
                    v2PropertyChangeCallback = new V2PropertyChangeCallbackImpl();
                    mV2PropertyChangeCallbacks.put(v2PropertyChangeCallback, callback);
                } else {
                    v2PropertyChangeCallback = (V2PropertyChangeCallbackImpl) MapReverseLookup.getKeyByValue(mV2PropertyChangeCallbacks, callback);
                }
            }
            // The maps are filled even when the manager is missing, so registerAllListeners can
            // register these adapters later.
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                deviceManager.registerAuthor(business, v2AppAuthorCallback);
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    deviceManager.registerProcessStateListener(business, packageNames, v2ProcessStateCallback);
                    deviceManager.registerPropertyChangeListener(business, v2PropertyChangeCallback);
                }
            }
        }
        return 0;
    }

    /**
     * 注册设备状态变化监听者
     * @param callback 监听回调
     * @return 错误码
     */
    public int registerDeviceStateChangeListener(IDdsDeviceStateChangeListener callback) {
        // A null callback throws; branches 1 and 2 and branch 3 below version 13 get -12. The
        // adapter is stored before registration and is registered under DdsClient's business,
        // since this method takes no business argument. 0 is returned even if the manager is
        // missing.
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: registerDeviceStateChangeListener");
            return -12;
        }

        String logInfo = "registerDeviceStateChangeListener, business: "
                + DdsClient.getInstance().getBusiness() + ", callback: " + callback;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        V2DeviceStateChangeCallbackImpl v2DeviceStateChangeCallback;
        if (!mV2DeviceStateChangeCallbacks.containsValue(callback)) {
            v2DeviceStateChangeCallback = new V2DeviceStateChangeCallbackImpl();
            mV2DeviceStateChangeCallbacks.put(v2DeviceStateChangeCallback, callback);
        } else {
            v2DeviceStateChangeCallback = (V2DeviceStateChangeCallbackImpl) MapReverseLookup.getKeyByValue(mV2DeviceStateChangeCallbacks, callback);
        }
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            deviceManager.registerDeviceStateChangeListener(DdsClient.getInstance().getBusiness(),
                    v2DeviceStateChangeCallback);
        }
        return 0;
    }

    /**
     * 注册手机端设备监听者
     * @param business 业务id
     * @param callback 监听回调
     * @return 错误码
     */
    public int registerDeviceStatusListener(int business, IDdsDeviceStatusListener callback) {
        // A null callback throws; after that, 0 is returned on every path. Branch 1 creates two
        // adapters for the listener and registers them only if DdsClient reports the service
        // connected; otherwise they wait in the maps for registerAllListeners. Branches 2 and 3
        // register straight away without that check.
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        Log.d("v_dfs_sdk".concat(TAG), "registerDeviceStatusListener, business: " + business
                + ", callback: " + callback);
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            V1DeviceStatusCallbackImpl sdk1DeviceStatusCallback;
            if (!mV1DeviceChangeCallbacks.containsValue(callback)) {
                sdk1DeviceStatusCallback = new V1DeviceStatusCallbackImpl();
                mV1DeviceChangeCallbacks.put(sdk1DeviceStatusCallback, callback);
            } else {
                sdk1DeviceStatusCallback = (V1DeviceStatusCallbackImpl) MapReverseLookup.getKeyByValue(mV1DeviceChangeCallbacks, callback);
            }
            V1BleDeviceCallbackImpl sdk1BleDeviceCallback;
            if (!mV1BleDeviceCallbacks.containsValue(callback)) {
                sdk1BleDeviceCallback = new V1BleDeviceCallbackImpl();
                mV1BleDeviceCallbacks.put(sdk1BleDeviceCallback, callback);
            } else {
                sdk1BleDeviceCallback = (V1BleDeviceCallbackImpl) MapReverseLookup.getKeyByValue(mV1BleDeviceCallbacks, callback);
            }
            // When the service is not connected nothing is started; discovery begins once
            // registerAllListeners replays the adapters.
            if (DdsClient.getInstance().isServiceConnected()) {
                DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
                if (sdk1Manager != null) {
                    try {
                        sdk1Manager.registerDeviceChangeListener(sdk1DeviceStatusCallback);
                        sdk1Manager.registerBleDeviceListener(sdk1BleDeviceCallback);
                        sdk1Manager.startDiscovery();
                    } catch (Exception e) {
                        DdsLogger.error(TAG, "registerDeviceStatusListener error !", e);
                    }
                }
            }
            return 0;
        } else if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            V2DeviceStatusCallbackImpl v2DeviceStatusCallback;
            if (!mV2DeviceChangeCallbacks.containsValue(callback)) {
                v2DeviceStatusCallback = new V2DeviceStatusCallbackImpl();
                mV2DeviceChangeCallbacks.put(v2DeviceStatusCallback, callback);
            } else {
                v2DeviceStatusCallback = (V2DeviceStatusCallbackImpl) MapReverseLookup.getKeyByValue(mV2DeviceChangeCallbacks, callback);
            }
            // Branch 2 registers by starting discovery with the business's device and discovery
            // types. A missing manager or BusinessInfo skips this silently.
            if (ddsSdkBranch == 2) {
                DeviceManager deviceManager = (DeviceManager) CoWorkKit.getInstance().getKitService(
                        "DeviceManager");
                BusinessInfo businessInfo = DdsClient.getInstance().getBusinessInfo();
                if (deviceManager != null && businessInfo != null) {
                    Log.d("v_dfs_sdk".concat(TAG), "registerDeviceStatusListener startDiscovery");
                    deviceManager.startDiscovery(business, businessInfo.getDeviceTypes(),
                            businessInfo.getDiscoveryTypes(), v2DeviceStatusCallback);
                    return 0;
                }
            } else {
                DeviceManager deviceManager = (DeviceManager) CoWorkClient.getInstance().getManager(
                        "DeviceManager");
                if (deviceManager != null) {
                    deviceManager.registerDeviceStatusListener(business, v2DeviceStatusCallback);
                }
            }
        }
        return 0;
    }

    /**
     * 设置通道使用状态
     * @param business 业务id
     * @param dFlag 设备id
     * @param state 状态
     * @param type 类型
     * @param bundle 参数
     * @return 错误码
     */
    public int setChannelUsingState(int business, String dFlag, int state, int type, Bundle bundle) {
        // Branches 2 and 3 only. dFlag is resolved to the BLE id, and business, state, type and
        // bundle are forwarded.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: setChannelUsingState");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("setChannelUsingState");
        if (checkRet != 0) {
            return checkRet;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
                return deviceManager.setChannelUsingState(business, bleDeviceId, state, type, bundle);
            }
        }
        return -1;
    }

    /**
     * 通知公共库设备当前正在使用指定链路通道
     * @param dFlag 设备id
     * @param connectType 连接类型
     * @param type 类型
     * @param bundle 参数
     * @return 结果码
     */
    public int setConnUseState(String dFlag, int connectType, int type, Bundle bundle) {
        // Needs version 15 on branch 3. The business comes from DdsClient, and the result is
        // logged after the call with both ids masked.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: setConnUseState");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("setConnUseState");
        if (checkRet != 0) {
            return checkRet;
        }

        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
            int result = deviceManager.setConnUseState(DdsClient.getInstance().getBusiness(),
                    bleDeviceId, connectType, type, bundle);
            String logInfo = "setConnUseState dFlag: " + DdsLogger.maskFlag(dFlag) + " bleDFlag: "
                    + DdsLogger.maskFlag(bleDeviceId) + ", result: " + result;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            return result;
        }
        return -1;
    }

    /**
     * 设置心跳间隔
     * @param business 业务id
     * @param interval 间隔时间
     * @return 错误码
     */
    public int setHeartInternal(int business, int interval){
        // Branch 1 gets -12, and after the method check any branch other than 2 or 3 gets -1. On
        // branches 2 and 3 the result is 0 whether or not the manager was found, since the
        // back-end call returns nothing used here.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: setHeartInternal");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("setHeartInternal");
        if (checkRet != 0) {
            return checkRet;
        }

        if (ddsSdkBranch != 2 && ddsSdkBranch != 3) {
            return -1;
        }
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            deviceManager.setHeartInternal(business, interval);
        }
        return 0;
    }

    /**
     * 开始广播
     * @param serviceId 服务id
     * @param miniAppExtra 广播参数
     * @return 错误码
     */
    public int startAdvertise(String serviceId, Bundle miniAppExtra) {
        // Needs version 13 on branch 3. Advertises by serviceId, so no device-id translation is
        // involved.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: startAdvertise");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("startAdvertise");
        if (checkRet != 0) {
            return checkRet;
        }

        String logInfo = "startAdvertise, business: " + DdsClient.getInstance().getBusiness() + ", serviceId: "
                + serviceId + ", bundle: " + miniAppExtra;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            return deviceManager.startAdvertise(serviceId, miniAppExtra);
        }
        return -1;
    }

    /**
     * 寻呼广播服务
     * @param dFlag 设备id
     * @param miniAppExtra 广播参数
     * @return 错误码
     */
    public int startPagingAdvertise(String dFlag, Bundle miniAppExtra) {
        // Needs version 15 on branch 3. dFlag goes to the back end as given, without the BLE-id
        // lookup used by the per-device queries, and the business comes from DdsClient.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: startPagingAdvertise");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("startPagingAdvertise");
        if (checkRet != 0) {
            return checkRet;
        }

        int business = DdsClient.getInstance().getBusiness();
        String logInfo = "startPagingAdvertise, business: " + business
                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", bundle: " + miniAppExtra;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            return deviceManager.startPagingAdvertise(business, dFlag, miniAppExtra);
        }
        return -1;
    }

    /**
     * 停止广播
     * @param serviceId 服务id
     * @param miniAppExtra 广播参数
     * @return 错误码
     */
    public int stopAdvertise(String serviceId, Bundle miniAppExtra) {
        // Mirror of startAdvertise, with the same gate and arguments.
        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: stopAdvertise");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("stopAdvertise");
        if (checkRet != 0) {
            return checkRet;
        }

        String logInfo = "stopAdvertise, business: " + DdsClient.getInstance().getBusiness() + ", serviceId: "
                + serviceId + ", bundle: " + miniAppExtra;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            return deviceManager.stopAdvertise(serviceId, miniAppExtra);
        }
        return -1;
    }

    /**
     * 停止校验设备状态
     * @param business 业务id
     * @param dFlag 设备id
     * @param connectType 连接通道
     * @return 错误码
     */
    public int stopCheckDeviceStatus(int business, String dFlag, int connectType) {
        // Counterpart of checkDeviceStatus, with the same branch gate and BLE-id translation.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: stopCheckDeviceStatus");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("stopCheckDeviceStatus");
        if (checkRet != 0) {
            return checkRet;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
                return deviceManager.stopCheckDeviceStatus(business, bleDeviceId, connectType);
            }
        }
        return -1;
    }

    /**
     * 寻呼广播停止服务
     * @param dFlag 设备id
     * @param miniAppExtra 广播参数
     * @return 错误码
     */
    public int stopPagingAdvertise(String dFlag, Bundle miniAppExtra) {
        // Mirror of startPagingAdvertise: dFlag is passed through unchanged.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: stopPagingAdvertise");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("stopPagingAdvertise");
        if (checkRet != 0) {
            return checkRet;
        }

        int business = DdsClient.getInstance().getBusiness();
        String logInfo = "stopPagingAdvertise, business: " + business
                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", bundle: " + miniAppExtra;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            return deviceManager.stopPagingAdvertise(business, dFlag, miniAppExtra);
        }
        return -1;
    }

    /**
     * 停止使用所有通道
     * @param business 业务id
     * @param dFlag 设备id
     * @param bundle 参数
     * @return 错误码
     */
    public int stopUseAllChannel(int business, String dFlag, Bundle bundle) {
        // Branches 2 and 3 only. Resolves dFlag to the BLE id before asking the back end to stop
        // every channel for it.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: stopUseAllChannel");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("stopUseAllChannel");
        if (checkRet != 0) {
            return checkRet;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                String bleDeviceId = DdsDeviceIdUtils.getInstance().getBleDeviceId(dFlag);
                return deviceManager.stopUseAllChannel(business, bleDeviceId, bundle);
            }
        }
        return -1;
    }

    /**
     * 解绑设备
     * @param dFlag 设备id
     * @param bundle 参数
     * @return 错误码
     */
    public int unbindDevice(String dFlag, Bundle bundle) {
        // Mirror of bindDevice: version 15 on branch 3, dFlag unchanged, business from DdsClient.
        if (!isDdsVersionGte15()) {
            DdsLogger.warn(TAG, "sdk not support method: unbindDevice");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("unbindDevice");
        if (checkRet != 0) {
            return checkRet;
        }

        String logInfo = "unbindDevice, business: " + DdsClient.getInstance().getBusiness()
                + ", dFlag: " + DdsLogger.maskFlag(dFlag)
                + ", bundle: " + bundle;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        DeviceManager deviceManager = getV2DeviceManager();
        if (deviceManager != null) {
            Log.d("v_dfs_sdk".concat(TAG), "real call unbindDevice");
            return deviceManager.unbindDevice(DdsClient.getInstance().getBusiness(), dFlag, bundle);
        }
        return -1;
    }

    /**
     * 注销指定业务的所有设备监听
     * @param business 业务id
     */
    public void unregisterAllListeners(int business) {
        // Unregisters every stored adapter from the back end but keeps the maps, so a later
        // registerAllListeners can replay them. Branch 1 stops discovery first, and a single
        // exception abandons the rest. Branch 2 unregisters status adapters with stopDiscovery and
        // branch 3 with unregisterDeviceStatusListener, under the same version conditions as
        // registration.
        Log.d("v_dfs_sdk".concat(TAG), "unregisterAllListeners business: " + business);
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            try {
                DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
                if (sdk1Manager != null) {
                    sdk1Manager.stopDiscovery();
                    for (V1DeviceStatusCallbackImpl cb : mV1DeviceChangeCallbacks.keySet()) {
                        sdk1Manager.unregisterDeviceChangeListener(cb);
                    }
                    for (V1BleDeviceCallbackImpl cb : mV1BleDeviceCallbacks.keySet()) {
                        sdk1Manager.unregisterBleDeviceListener(cb);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "unregisterAllListeners error !", e);
            }
        } else if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            DeviceManager deviceManager = getV2DeviceManager();
            if (deviceManager != null) {
                for (V2DeviceStatusCallbackImpl cb : mV2DeviceChangeCallbacks.keySet()) {
                    if (ddsSdkBranch == 2) {
                        deviceManager.stopDiscovery(business, cb);
                    } else {
                        deviceManager.unregisterDeviceStatusListener(business, cb);
                    }
                }
                if (DdsClient.getInstance().isDdsVersionGte13()) {
                    for (V2DeviceStateChangeCallbackImpl cb : mV2DeviceStateChangeCallbacks.keySet()) {
                        deviceManager.unregisterDeviceStateChangeListener(business, cb);
                    }
                }
                for (V2AppAuthorCallbackImpl cb : mV2AppAuthorCallbacks.keySet()) {
                    deviceManager.unregisterAuthor(business, cb);
                }
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    for (V2ProcessStateCallbackImpl cb : mV2ProcessStateCallbacks.keySet()) {
                        deviceManager.unregisterProcessStateListener(business, cb);
                    }
                    for (V2PropertyChangeCallbackImpl cb : mV2PropertyChangeCallbacks.keySet()) {
                        deviceManager.unregisterPropertyChangeListener(business, cb);
                    }
                }
            }
        }
    }

    /**
     * 注销设备app监听者
     * @param pkgs 业务id
     * @param callback 接口回调
     * @return 错误码
     */
    public int unregisterDeviceAppListener(int pkgs, IDdsDeviceAppListener callback) {
        // The first parameter, though named pkgs, is used as the business id for logging and for
        // the back-end calls. Nothing happens unless DdsClient reports the service connected; in
        // that case the call still returns 0 and the adapters stay in their maps.
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 1) {
            DdsLogger.warn(TAG, "sdk1.0 not support method: unregisterDeviceAppListener");
            return -12;
        }

        if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
            String logInfo = "unregisterDeviceAppListener, business: " + pkgs
                    + ", callback: " + callback;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            if (DdsClient.getInstance().isServiceConnected()) {
                V2AppAuthorCallbackImpl v2AppAuthorCallback = null;
                V2ProcessStateCallbackImpl v2ProcessStateCallback = null;
                V2PropertyChangeCallbackImpl v2PropertyChangeCallback = null;
                // Adapters are removed from the maps before the back-end unregister. Events that
                // arrive in between find no listener through get(this) and are dropped.
                if (mV2AppAuthorCallbacks.containsValue(callback)) {
                    v2AppAuthorCallback = (V2AppAuthorCallbackImpl) MapReverseLookup.getKeyByValue(mV2AppAuthorCallbacks, callback);
                    if (v2AppAuthorCallback != null) {
                        mV2AppAuthorCallbacks.remove(v2AppAuthorCallback);
                    }
                }
                if (DdsClient.getInstance().isDdsVersionGte9()) {
                    if (mV2ProcessStateCallbacks.containsValue(callback)) {
                        v2ProcessStateCallback = (V2ProcessStateCallbackImpl) MapReverseLookup.getKeyByValue(mV2ProcessStateCallbacks, callback);
                        if (v2ProcessStateCallback != null) {
                            mV2ProcessStateCallbacks.remove(v2ProcessStateCallback);
                        }
                    }
                    if (mV2PropertyChangeCallbacks.containsValue(callback)) {
                        v2PropertyChangeCallback = (V2PropertyChangeCallbackImpl) MapReverseLookup.getKeyByValue(mV2PropertyChangeCallbacks, callback);
                        if (v2PropertyChangeCallback != null) {
                            mV2PropertyChangeCallbacks.remove(v2PropertyChangeCallback);
                        }
                    }
                }
                DeviceManager deviceManager = getV2DeviceManager();
                if (deviceManager != null) {
                    if (v2AppAuthorCallback != null) {
                        deviceManager.unregisterAuthor(pkgs, v2AppAuthorCallback);
                    }
                    // Process and property adapters are only looked up and unregistered from
                    // version 9, the same condition under which they were created.
                    if (DdsClient.getInstance().isDdsVersionGte9()) {
                        if (v2ProcessStateCallback != null) {
                            deviceManager.unregisterProcessStateListener(pkgs, v2ProcessStateCallback);
                        }
                        if (v2PropertyChangeCallback != null) {
                            deviceManager.unregisterPropertyChangeListener(pkgs, v2PropertyChangeCallback);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 注销设备状态变化监听者
     * @param callback 监听回调
     * @return 错误码
     */
    public int unregisterDeviceStateChangeListener(IDdsDeviceStateChangeListener callback) {
        // A null callback throws; other branches and branch 3 below version 13 get -12. Removal
        // and unregistration only happen while the service is connected and the listener is known;
        // 0 is returned in every other case.
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        if (!isDdsVersionGte13()) {
            DdsLogger.warn(TAG, "sdk not support method: unregisterDeviceStateChangeListener");
            return -12;
        }

        String logInfo = "unregisterDeviceStateChangeListener, business: "
                + DdsClient.getInstance().getBusiness() + ", callback: " + callback;
        Log.d("v_dfs_sdk".concat(TAG), logInfo);
        if (DdsClient.getInstance().isServiceConnected()) {
            if (mV2DeviceStateChangeCallbacks.containsValue(callback)) {
                V2DeviceStateChangeCallbackImpl v2DeviceStateChangeCallback
                        = (V2DeviceStateChangeCallbackImpl) MapReverseLookup.getKeyByValue(mV2DeviceStateChangeCallbacks, callback);
                if (v2DeviceStateChangeCallback != null) {
                    mV2DeviceStateChangeCallbacks.remove(v2DeviceStateChangeCallback);
                }
                DeviceManager deviceManager = getV2DeviceManager();
                if (deviceManager != null) {
                    deviceManager.unregisterDeviceStateChangeListener(DdsClient.getInstance().getBusiness(),
                            v2DeviceStateChangeCallback);
                }
            }
        }
        return 0;
    }

    /**
     * 解注册手机端设备监听者
     * @param business 业务id
     * @param callback 监听回调
     * @return 错误码
     */
    public int unregisterDeviceStatusListener(int business, IDdsDeviceStatusListener callback) {
        // A null callback throws, and 0 is returned on every path. Nothing is changed unless the
        // service is connected.
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        Log.d("v_dfs_sdk".concat(TAG), "unregisterDeviceStatusListener, business: " + business
                + ", callback: " + callback);
        if (DdsClient.getInstance().isServiceConnected()) {
            int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
            if (ddsSdkBranch == 1) {
                // On branch 1, discovery is stopped for the whole manager before the listener's
                // own adapters are removed, whether or not other listeners remain registered.
                DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
                if (sdk1Manager != null) {
                    try {
                        sdk1Manager.stopDiscovery();
                    } catch (Exception e) {
                        DdsLogger.error(TAG, "stopDiscovery error !", e);
                    }
                }
                if (mV1DeviceChangeCallbacks.containsValue(callback)) {
                    V1DeviceStatusCallbackImpl sdk1DeviceStatusCallback
                            = (V1DeviceStatusCallbackImpl) MapReverseLookup.getKeyByValue(mV1DeviceChangeCallbacks, callback);
                    if (sdk1DeviceStatusCallback != null) {
                        mV1DeviceChangeCallbacks.remove(sdk1DeviceStatusCallback);
                    }
                    if (sdk1Manager != null) {
                        try {
                            sdk1Manager.unregisterDeviceChangeListener(sdk1DeviceStatusCallback);
                        } catch (Exception e) {
                            DdsLogger.error(TAG, "unregisterDeviceChangeListener error !", e);
                        }
                    }
                }
                if (mV1BleDeviceCallbacks.containsValue(callback)) {
                    V1BleDeviceCallbackImpl sdk1BleDeviceCallback
                            = (V1BleDeviceCallbackImpl) MapReverseLookup.getKeyByValue(mV1BleDeviceCallbacks, callback);
                    if (sdk1BleDeviceCallback != null) {
                        mV1BleDeviceCallbacks.remove(sdk1BleDeviceCallback);
                    }
                    if (sdk1Manager != null) {
                        try {
                            sdk1Manager.unregisterBleDeviceListener(sdk1BleDeviceCallback);
                        } catch (Exception e) {
                            DdsLogger.error(TAG, "unregisterBleDeviceListener error !", e);
                        }
                    }
                }
                return 0;
            } else if (ddsSdkBranch == 2 || ddsSdkBranch == 3) {
                if (mV2DeviceChangeCallbacks.containsValue(callback)) {
                    V2DeviceStatusCallbackImpl v2DeviceStatusCallback
                            = (V2DeviceStatusCallbackImpl) MapReverseLookup.getKeyByValue(mV2DeviceChangeCallbacks, callback);
                    if (v2DeviceStatusCallback != null) {
                        mV2DeviceChangeCallbacks.remove(v2DeviceStatusCallback);
                    }
                    // Branch 2 unregisters by stopping discovery with the adapter and branch 3
                    // uses unregisterDeviceStatusListener, matching how each was registered.
                    if (ddsSdkBranch == 2) {
                        DeviceManager deviceManager = (DeviceManager) CoWorkKit.getInstance().getKitService(
                                "DeviceManager");
                        if (deviceManager != null) {
                            Log.d("v_dfs_sdk".concat(TAG), "unregisterDeviceStatusListener stopDiscovery");
                            deviceManager.stopDiscovery(business, v2DeviceStatusCallback);
                            return 0;
                        }
                    } else {
                        DeviceManager deviceManager = (DeviceManager) CoWorkClient.getInstance().getManager(
                                "DeviceManager");
                        if (deviceManager != null) {
                            deviceManager.unregisterDeviceStatusListener(business, v2DeviceStatusCallback);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 更新应用前后台状态
     * @param state 前后台状态
     * @return 错误码
     */
    public int updateAppProcessState(int state) {
        // Branch 2 is rejected with -12. Branch 1 reports 0 after forwarding, catching
        // RemoteException and RuntimeException. Branch 3 forwards only at version 14 or later and
        // reports 0 even with no manager; every other case gets -1.
        int ddsSdkBranch = DdsClient.getInstance().getSdkBranch();
        if (ddsSdkBranch == 2) {
            DdsLogger.warn(TAG, "sdk2.0 not support method: updateAppProcessState");
            return -12;
        }

        int checkRet = DdsClient.getInstance().checkManagerMethod("updateAppProcessState");
        if (checkRet != 0) {
            return checkRet;
        }

        if (ddsSdkBranch == 1) {
            DistributedDeviceManager sdk1Manager = DistributedSDKHelper.getInstance().getDistributedDeviceManager();
            if (sdk1Manager != null) {
                try {
                    sdk1Manager.updateAppProcessState(state);
                } catch (RemoteException | RuntimeException e) {
                    DdsLogger.error(TAG, "updateAppProcessState error !", e);
                }
            }
            return 0;
        } else if (ddsSdkBranch == 3 && DdsClient.getInstance().isDdsVersionGte14()) {
            DeviceManager deviceManager = (DeviceManager) CoWorkClient.getInstance().getManager("DeviceManager");
            if (deviceManager != null) {
                deviceManager.updateAppProcessState(state);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Adapter registered through the branch-1 device-change listener interface. Each event looks
     * up its caller listener through get(this) on mV1DeviceChangeCallbacks and forwards converted
     * data. As a non-static inner class it reaches the outer maps and converters, and its private
     * constructor limits creation to the outer class.
     */
    public class V1DeviceStatusCallbackImpl implements IDeviceChangeListener {

        private V1DeviceStatusCallbackImpl() {
        }

        /**
         * Forwards a found device as discovery type 32 with state 1. The id mapping is recorded
         * first, so a caller reacting to the event can already resolve the new id.
         */
        @Override
        public void onFoundP2PDevice(VDDeviceInfo vdDeviceInfo) {
            String logInfo = "onFoundP2PDevice dFlag: "
                    + DdsLogger.maskFlag(vdDeviceInfo == null ? "null" : vdDeviceInfo.getBleDeviceId());
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            DdsDeviceInfo deviceInfo = convertVDDeviceInfo(vdDeviceInfo);
            if (vdDeviceInfo != null) {
                DdsDeviceIdUtils.getInstance().updateDeviceIdInfo(vdDeviceInfo.getDeviceId(),
                        vdDeviceInfo.getBleDeviceId(), deviceInfo.getConnectType());
            }
            try {
                if (mV1DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV1DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onDiscoveryChange(deviceInfo, 32, 1);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onFoundP2PDevice error !", e);
            }
        }

        /**
         * Forwards a lost device as discovery type 32 with state 2; the mapping is not changed.
         */
        @Override
        public void onLostP2PDevice(VDDeviceInfo vdDeviceInfo) {
            String logInfo = "onLostP2PDevice dFlag: "
                    + DdsLogger.maskFlag(vdDeviceInfo == null ? "null" : vdDeviceInfo.getBleDeviceId());
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            try {
                if (mV1DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV1DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onDiscoveryChange(convertVDDeviceInfo(vdDeviceInfo), 32, 2);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onLostP2PDevice error !", e);
            }
        }

        /**
         * Forwards offline as a connect-status change with state 103, the device's converted
         * connect type and no extra bundle.
         */
        @Override
        public void onVDDeviceOffline(VDDeviceInfo vdDeviceInfo) {
            String logInfo = "onVDDeviceOffline dFlag: "
                    + DdsLogger.maskFlag(vdDeviceInfo == null ? "null" : vdDeviceInfo.getBleDeviceId());
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            try {
                if (mV1DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV1DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        DdsDeviceInfo deviceInfo = convertVDDeviceInfo(vdDeviceInfo);
                        callback.onConnectStatusChange(deviceInfo, deviceInfo.getConnectType(), 103, null);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onVDDeviceOffline error !", e);
            }
        }

        /**
         * Forwards online as state 101, after recording the mapping here too. 101 is the same
         * state value that makes the branch-2/3 adapter record ids.
         */
        @Override
        public void onVDDeviceOnline(VDDeviceInfo vdDeviceInfo) {
            String logInfo = "onVDDeviceOnline dFlag: "
                    + DdsLogger.maskFlag(vdDeviceInfo == null ? "null" : vdDeviceInfo.getBleDeviceId());
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            DdsDeviceInfo deviceInfo = convertVDDeviceInfo(vdDeviceInfo);
            if (vdDeviceInfo != null) {
                DdsDeviceIdUtils.getInstance().updateDeviceIdInfo(vdDeviceInfo.getDeviceId(),
                        vdDeviceInfo.getBleDeviceId(), deviceInfo.getConnectType());
            }
            try {
                if (mV1DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV1DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onConnectStatusChange(deviceInfo, deviceInfo.getConnectType(), 101, null);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onVDDeviceOnline error !", e);
            }
        }
    }

    /**
     * Adapter registered through the branch-1 BLE listener interface. Only connection failures and
     * received data reach the caller; other events are logged.
     */
    public class V1BleDeviceCallbackImpl implements IBleDeviceListener {

        private V1BleDeviceCallbackImpl() {
        }

        /**
         * A success (status 0) is only logged. A failure sets the source's status to 1 before
         * conversion, so the forwarded status carries just that value plus the connection bit
         * convertVDDeviceInfo sets. Example: status 5 while disconnected becomes 1, then 0x41
         * after conversion, and onConnectFailure receives code 5.
         */
        @Override
        public void onConnect(String dFlag, int status, VDDeviceInfo vdDeviceInfo) {
            Log.d("v_dfs_sdk".concat(TAG), "onBleConnect device: " + DdsLogger.maskFlag(dFlag)
                    + " statusCode: " + status);
            try {
                if (mV1BleDeviceCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV1BleDeviceCallbacks.get(this);
                    if (callback != null) {
                        if (status != 0) {
                            Log.d("v_dfs_sdk".concat(TAG), "onBleConnect to onConnectFailure");
                            vdDeviceInfo.setDeviceStatus(1);
                            callback.onConnectFailure(convertVDDeviceInfo(vdDeviceInfo), status);
                        }
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onBleConnect error !", e);
            }
        }

        /**
         * Calls DdsClient.checkManagerCallback and logs; nothing reaches the caller.
         */
        @Override
        public void onDisconnect(String device) {
            DdsClient.getInstance().checkManagerCallback();
            Log.d("v_dfs_sdk".concat(TAG), "Not use callback: onBleDisconnect");
        }

        /**
         * Passes the device string and data through unconverted; unlike the V2 adapters, no id
         * translation is applied.
         */
        @Override
        public void onReceive(String device, String data) {
            String logInfo = "onReceive device: " + DdsLogger.maskFlag(device);
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            try {
                if (mV1BleDeviceCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV1BleDeviceCallbacks.get(this);
                    if (callback != null) {
                        callback.onBleDataReceive(device, data);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onBleDataReceive error !", e);
            }
        }

        /**
         * As in onDisconnect, only the callback check and a log line run.
         */
        @Override
        public void onSendStatus(String device, int status) {
            DdsClient.getInstance().checkManagerCallback();
            Log.d("v_dfs_sdk".concat(TAG), "Not use callback: onBleSendStatus");
        }
    }

    /**
     * Adapter for the branch-2/3 status listener interface. Each forwarded DeviceInfo goes through
     * convertDeviceInfo, so on branch 3 callers see conn-center ids and, from version 14, an
     * Android version fetched per event.
     */
    public class V2DeviceStatusCallbackImpl implements IDeviceStatusListener {

        private V2DeviceStatusCallbackImpl() {
        }

        @Override
        public void onConnectStatusChange(DeviceInfo deviceInfo, int connectType, int connectState, Bundle info) {
            String logInfo = "onConnectStatusChange, business: " + DdsClient.getInstance().getBusiness()
                    + ", dFlag: " + DdsLogger.maskFlag(deviceInfo == null ? "null" : deviceInfo.getBleDeviceId())
                    + ", connectType: " + connectType + ", connectStatus: " + connectState;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            // State 101 records the mapping before forwarding, so methods that resolve dFlag
            // already work for the device when the caller hears of it.
            if (deviceInfo != null && connectState == 101) {
                DdsDeviceIdUtils.getInstance().updateDeviceIdInfo(deviceInfo.getDeviceId(),
                        deviceInfo.getBleDeviceId(), deviceInfo.getConnectType());
            }
            try {
                if (mV2DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV2DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onConnectStatusChange(convertDeviceInfo(deviceInfo), connectType, connectState, info);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onConnectStatusChange error !", e);
            }
        }

        @Override
        public void onDiscoveryChange(DeviceInfo deviceInfo, int discoveryType, int discoveryState) {
            String logInfo = "onDiscoveryChange, business: " + DdsClient.getInstance().getBusiness()
                    + ", dFlag: " + DdsLogger.maskFlag(deviceInfo == null ? "null" : deviceInfo.getBleDeviceId())
                    + ", discoveryType: " + discoveryType + ", discoveryStatus: " + discoveryState;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            // Discovery state 1 records the mapping in the same way before forwarding.
            if (deviceInfo != null && discoveryState == 1) {
                DdsDeviceIdUtils.getInstance().updateDeviceIdInfo(deviceInfo.getDeviceId(),
                        deviceInfo.getBleDeviceId(), deviceInfo.getConnectType());
            }
            try {
                if (mV2DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV2DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onDiscoveryChange(convertDeviceInfo(deviceInfo), discoveryType, discoveryState);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onDiscoveryChange error !", e);
            }
        }

        /**
         * Both legacy entry points funnel into onConnectStatusChange with a null bundle, so state
         * 101 arriving through them also records the mapping.
         */
        @Override
        public void onDeviceStatus(DeviceInfo deviceInfo, int connectType, int connectState) {
            Log.d("v_dfs_sdk".concat(TAG), "onDeviceStatus");
            onConnectStatusChange(deviceInfo, connectType, connectState, null);
        }

        @Override
        public void onConnectChange(DeviceInfo deviceInfo, int connectType, int connectState) {
            Log.d("v_dfs_sdk".concat(TAG), "onConnectChange");
            onConnectStatusChange(deviceInfo, connectType, connectState, null);
        }

        /**
         * Forwards the failure code with the converted device; the mapping is not changed.
         */
        @Override
        public void onConnectFailure(DeviceInfo deviceInfo, int code) {
            String logInfo = "onConnectFailure, business: " + DdsClient.getInstance().getBusiness()
                    + ", dFlag: " + DdsLogger.maskFlag(deviceInfo == null ? "null" : deviceInfo.getBleDeviceId())
                    + ", errorCode: " + code;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            try {
                if (mV2DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV2DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onConnectFailure(convertDeviceInfo(deviceInfo), code);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onConnectFailure error !", e);
            }
        }

        /**
         * Variant of the failure event that carries a bundle, forwarded with the bundle untouched.
         */
        @Override
        public void onConnectFailureV2(DeviceInfo deviceInfo, int code, Bundle info) {
            String logInfo = "onConnectFailureV2, business: " + DdsClient.getInstance().getBusiness()
                    + ", dFlag: " + DdsLogger.maskFlag(deviceInfo == null ? "null" : deviceInfo.getBleDeviceId())
                    + ", errorCode: " + code;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            try {
                if (mV2DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV2DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onConnectFailureV2(convertDeviceInfo(deviceInfo), code, info);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onConnectFailureV2 error !", e);
            }
        }

        /**
         * Not forwarded: only the callback check and a log line run.
         */
        @Override
        public void onCapabilityChange(DeviceInfo deviceInfo, int capability, int status) {
            DdsClient.getInstance().checkManagerCallback();
            Log.d("v_dfs_sdk".concat(TAG), "Not use callback: onCapabilityChange");
        }

        /**
         * Forwards a remote switch change with the converted device; the String-id overload below
         * is not forwarded.
         */
        @Override
        public void onSwitchChange(DeviceInfo deviceInfo, int switchType, int status) {
            String logInfo = "onSwitchChange dFlag: " + DdsLogger.maskFlag(deviceInfo == null ? "null" : deviceInfo.getBleDeviceId())
                    + ", switchType: " + switchType + ", switchStatus: " + status;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            try {
                if (mV2DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV2DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onSwitchChange(convertDeviceInfo(deviceInfo), switchType, status);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onSwitchChange error !", e);
            }
        }

        /**
         * The String-id overload is not forwarded; only the callback check runs.
         */
        @Override
        public void onSwitchChange(String dFlag, int switchType, int status) {
            DdsClient.getInstance().checkManagerCallback();
            Log.d("v_dfs_sdk".concat(TAG), "Not use callback: onSwitchChange");
        }

        /**
         * Local switch changes carry no device, so they are forwarded as they are.
         */
        @Override
        public void onLocalSwitchChange(int switchType, int status) {
            String logInfo = "onLocalSwitchChange switchType: " + switchType + ", switchStatus: " + status;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            try {
                if (mV2DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV2DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onLocalSwitchChange(switchType, status);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onLocalSwitchChange error !", e);
            }
        }

        /**
         * Connection state 101 records the mapping before the event is forwarded with the
         * connections string unchanged.
         */
        @Override
        public void onConnbaseConnectChanged(DeviceInfo deviceInfo, int connectStatus, String connections) {
            String logInfo = "onConnbaseConnectChanged, business: " + DdsClient.getInstance().getBusiness()
                    + ", dFlag: " + DdsLogger.maskFlag(deviceInfo == null ? "null" : deviceInfo.getBleDeviceId())
                    + ", connectStatus: " + connectStatus + ", connections: " + connections;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            if (deviceInfo != null && connectStatus == 101) {
                DdsDeviceIdUtils.getInstance().updateDeviceIdInfo(deviceInfo.getDeviceId(),
                        deviceInfo.getBleDeviceId(), deviceInfo.getConnectType());
            }
            try {
                if (mV2DeviceChangeCallbacks != null) {
                    IDdsDeviceStatusListener callback = mV2DeviceChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onConnbaseConnectChanged(convertDeviceInfo(deviceInfo), connectStatus, connections);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onConnbaseConnectChanged error !", e);
            }
        }
    }

    /**
     * Adapter for the branch-2/3 state-change listener interface, created only from version 13.
     * Every id passes through convertDeviceId and every info object through its bean's conversion;
     * a null conversion result suppresses the event.
     */
    public class V2DeviceStateChangeCallbackImpl implements IDeviceStateChangeListener {

        private V2DeviceStateChangeCallbackImpl() {
        }

        /**
         * Forwards the paging result with the converted id; the bundle and code pass through.
         */
        @Override
        public void onPagingAdvertiseResult(String dFlag, Bundle bundle, int stateCode) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2DeviceStateChangeCallbacks != null) {
                    IDdsDeviceStateChangeListener callback = mV2DeviceStateChangeCallbacks.get(this);
                    if (callback != null) {
                        String bleConvertDeviceId = convertDeviceId(dFlag);
                        String logInfo = "onPagingAdvertiseResult, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", vertDFlag: " + DdsLogger.maskFlag(bleConvertDeviceId) + ", result: " + stateCode;
                        Log.d("v_dfs_sdk".concat(TAG), logInfo);
                        callback.onPagingAdvertiseResult(bleConvertDeviceId, bundle, stateCode);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onPagingAdvertiseResult error !", e);
            }
        }

        /**
         * Local capacity events carry no id. The event is dropped when fromCapacityInfo yields
         * null.
         */
        @Override
        public void onLocalCapacityStateChanged(CoworkCapacityInfo coworkCapacityInfo) {
            String logInfo = "onLocalCapacityStateChanged, business: " + DdsClient.getInstance().getBusiness()
                    + ", capacityInfo: " + coworkCapacityInfo;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            try {
                if (mV2DeviceStateChangeCallbacks != null) {
                    IDdsDeviceStateChangeListener callback = mV2DeviceStateChangeCallbacks.get(this);
                    DdsCapacityInfo ddsCapacityInfo = DdsCapacityInfo.fromCapacityInfo(coworkCapacityInfo);
                    if (callback != null && ddsCapacityInfo != null) {
                        callback.onLocalCapacityStateChanged(ddsCapacityInfo);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onLocalCapacityStateChanged error !", e);
            }
        }

        /**
         * Local switch counterpart, dropped when fromSwitchInfo yields null.
         */
        @Override
        public void onLocalSwitchStateChanged(CoworkSwitchInfo coworkSwitchInfo) {
            String logInfo = "onLocalSwitchStateChanged, business: " + DdsClient.getInstance().getBusiness()
                    + ", switchInfo: " + coworkSwitchInfo;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            try {
                if (mV2DeviceStateChangeCallbacks != null) {
                    IDdsDeviceStateChangeListener callback = mV2DeviceStateChangeCallbacks.get(this);
                    DdsSwitchInfo ddsSwitchInfo = DdsSwitchInfo.fromSwitchInfo(coworkSwitchInfo);
                    if (callback != null && ddsSwitchInfo != null) {
                        callback.onLocalSwitchStateChanged(ddsSwitchInfo);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onLocalSwitchStateChanged error !", e);
            }
        }

        /**
         * The conn info is converted first. Only when both it and the listener exist is the id
         * converted and the event forwarded.
         */
        @Override
        public void onConnectStateChanged(String dFlag, CoworkConnInfo coworkConnInfo) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2DeviceStateChangeCallbacks != null) {
                    IDdsDeviceStateChangeListener callback = mV2DeviceStateChangeCallbacks.get(this);
                    DdsConnInfo ddsConnInfo = DdsConnInfo.fromConnInfo(coworkConnInfo);
                    if (callback != null && ddsConnInfo != null) {
                        String bleConvertDeviceId = convertDeviceId(dFlag);
                        String logInfo = "onConnectStateChanged, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", vertDFlag: " + DdsLogger.maskFlag(bleConvertDeviceId)
                                + ", connInfo: " + coworkConnInfo;
                        Log.d("v_dfs_sdk".concat(TAG), logInfo);
                        callback.onConnectStateChanged(bleConvertDeviceId, ddsConnInfo);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onConnectStateChanged error !", e);
            }
        }

        /**
         * Same pattern for capacity changes of a remote device.
         */
        @Override
        public void onCapacityStateChanged(String dFlag, CoworkCapacityInfo coworkCapacityInfo) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2DeviceStateChangeCallbacks != null) {
                    IDdsDeviceStateChangeListener callback = mV2DeviceStateChangeCallbacks.get(this);
                    DdsCapacityInfo capacityInfo = DdsCapacityInfo.fromCapacityInfo(coworkCapacityInfo);
                    if (callback != null && capacityInfo != null) {
                        String bleConvertDeviceId = convertDeviceId(dFlag);
                        String logInfo = "onCapacityStateChanged, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", vertDFlag: " + DdsLogger.maskFlag(bleConvertDeviceId)
                                + ", capacityInfo: " + coworkCapacityInfo;
                        Log.d("v_dfs_sdk".concat(TAG), logInfo);
                        callback.onCapacityStateChanged(bleConvertDeviceId, capacityInfo);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onCapacityStateChanged error !", e);
            }
        }

        /**
         * Same pattern for remote switch changes.
         */
        @Override
        public void onSwitchStateChanged(String dFlag, CoworkSwitchInfo coworkSwitchInfo) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2DeviceStateChangeCallbacks != null) {
                    IDdsDeviceStateChangeListener callback = mV2DeviceStateChangeCallbacks.get(this);
                    DdsSwitchInfo switchInfo = DdsSwitchInfo.fromSwitchInfo(coworkSwitchInfo);
                    if (callback != null && switchInfo != null) {
                        String bleConvertDeviceId = convertDeviceId(dFlag);
                        String logInfo = "onSwitchStateChanged, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", vertDFlag: " + DdsLogger.maskFlag(bleConvertDeviceId)
                                + ", switchInfo: " + coworkSwitchInfo;
                        Log.d("v_dfs_sdk".concat(TAG), logInfo);
                        callback.onSwitchStateChanged(bleConvertDeviceId, switchInfo);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onSwitchStateChanged error !", e);
            }
        }

        /**
         * Same pattern for bind-state changes; the caller receives a DdsBindInfo and the converted
         * id.
         */
        @Override
        public void onBindStateChanged(String dFlag, CoworkBindInfo coworkBindInfo) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2DeviceStateChangeCallbacks != null) {
                    IDdsDeviceStateChangeListener callback = mV2DeviceStateChangeCallbacks.get(this);
                    DdsBindInfo bindInfo = DdsBindInfo.fromBindInfo(coworkBindInfo);
                    if (callback != null && bindInfo != null) {
                        String bleConvertDeviceId = convertDeviceId(dFlag);
                        String logInfo = "onBindStateChanged, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", vertDFlag: " + DdsLogger.maskFlag(bleConvertDeviceId)
                                + ", boundInfo: " + coworkBindInfo;
                        Log.d("v_dfs_sdk".concat(TAG), logInfo);
                        callback.onBindStateChanged(bleConvertDeviceId, bindInfo);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onBindStateChanged error !", e);
            }
        }

        /**
         * Name changes only need the id converted; the name passes through.
         */
        @Override
        public void onDeviceNameChanged(String dFlag, String deviceName) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2DeviceStateChangeCallbacks != null) {
                    IDdsDeviceStateChangeListener callback = mV2DeviceStateChangeCallbacks.get(this);
                    if (callback != null) {
                        String bleConvertDeviceId = convertDeviceId(dFlag);
                        String logInfo = "onDeviceNameChanged, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", vertDFlag: " + DdsLogger.maskFlag(bleConvertDeviceId)
                                + ", deviceName: " + deviceName;
                        Log.d("v_dfs_sdk".concat(TAG), logInfo);
                        callback.onDeviceNameChanged(bleConvertDeviceId, deviceName);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onDeviceNameChanged error !", e);
            }
        }

        /**
         * On state 1, records the BLE id with UUID and VAID, the same three values
         * initDeviceIdInfoMap writes from DeviceInfoV2 lists. The device is then forwarded through
         * fromDeviceInfoV2 rather than convertDeviceInfo.
         */
        @Override
        public void onDiscoveryStateChanged(int discoveryState, DeviceInfoV2 deviceInfo) {
            String logInfo = "onDiscoveryStateChanged, business: " + DdsClient.getInstance().getBusiness()
                    + ", dFlag: " + DdsLogger.maskFlag(deviceInfo == null ? "null" : deviceInfo.getBleDeviceId())
                    + ", discoveryState: " + discoveryState;
            Log.d("v_dfs_sdk".concat(TAG), logInfo);
            if (deviceInfo != null && discoveryState == 1) {
                DdsDeviceIdUtils.getInstance().updateDeviceIdInfo(deviceInfo.getBleDeviceId(),
                        deviceInfo.getDevUUID(), deviceInfo.getDevVAID());
            }
            try {
                if (mV2DeviceStateChangeCallbacks != null) {
                    IDdsDeviceStateChangeListener callback = mV2DeviceStateChangeCallbacks.get(this);
                    DdsDeviceInfo ddsDeviceInfo = DdsDeviceInfo.fromDeviceInfoV2(deviceInfo);
                    if (callback != null && ddsDeviceInfo != null) {
                        callback.onDiscoveryStateChanged(discoveryState, ddsDeviceInfo);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onDiscoveryStateChanged error !", e);
            }
        }

        /**
         * Connection-use results follow the same pattern: convert the info, then the id, then
         * forward.
         */
        @Override
        public void onConnUseStateResult(String dFlag, CoworkConnUseInfo coworkConnUseInfo) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2DeviceStateChangeCallbacks != null) {
                    IDdsDeviceStateChangeListener callback = mV2DeviceStateChangeCallbacks.get(this);
                    DdsConnUseInfo connUseInfo = DdsConnUseInfo.fromCoworkConnUseInfo(coworkConnUseInfo);
                    if (callback != null && connUseInfo != null) {
                        String bleConvertDeviceId = convertDeviceId(dFlag);
                        String logInfo = "onConnUseStateResult, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", vertDFlag: " + DdsLogger.maskFlag(bleConvertDeviceId)
                                + ", connUseInfo: " + coworkConnUseInfo;
                        Log.d("v_dfs_sdk".concat(TAG), logInfo);
                        callback.onConnUseStateResult(bleConvertDeviceId, connUseInfo);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onConnUseStateResult error !", e);
            }
        }
    }

    /**
     * Adapter for the authorization listener; all four events pass straight to the caller listener
     * with no conversion.
     */
    public class V2AppAuthorCallbackImpl implements IAppAuthorListener {

        private V2AppAuthorCallbackImpl() {
        }

        @Override
        public void onAppAuthorStatus(int state) {
            Log.d("v_dfs_sdk".concat(TAG), "onAppAuthorStatus authorStatus: " + state);
            try {
                if (mV2AppAuthorCallbacks != null) {
                    IDdsDeviceAppListener callback = mV2AppAuthorCallbacks.get(this);
                    if (callback != null) {
                        callback.onAppAuthorStatus(state);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onAppAuthorStatus error !", e);
            }
        }

        @Override
        public void onAuthorDialogStatus(int state) {
            Log.d("v_dfs_sdk".concat(TAG), "onAuthorDialogStatus dialogStatus: " + state);
            try {
                if (mV2AppAuthorCallbacks != null) {
                    IDdsDeviceAppListener callback = mV2AppAuthorCallbacks.get(this);
                    if (callback != null) {
                        callback.onAuthorDialogStatus(state);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onAuthorDialogStatus error !", e);
            }
        }

        @Override
        public void onAppPrivacyStatus(int privacyType, int privacyStatus) {
            Log.d("v_dfs_sdk".concat(TAG), "onAppPrivacyStatus authorType: " + privacyType
                    + ", authorStatus: " + privacyStatus);
            try {
                if (mV2AppAuthorCallbacks != null) {
                    IDdsDeviceAppListener callback = mV2AppAuthorCallbacks.get(this);
                    if (callback != null) {
                        callback.onAppPrivacyStatus(privacyType, privacyStatus);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onAppPrivacyStatus error !", e);
            }
        }

        @Override
        public void onPrivacyDialogStatus(int privacyType, int dialogStatus) {
            Log.d("v_dfs_sdk".concat(TAG), "onPrivacyDialogStatus authorType: " + privacyType
                + ", dialogStatus: " + dialogStatus);
            try {
                if (mV2AppAuthorCallbacks != null) {
                    IDdsDeviceAppListener callback = mV2AppAuthorCallbacks.get(this);
                    if (callback != null) {
                        callback.onPrivacyDialogStatus(privacyType, dialogStatus);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onPrivacyDialogStatus error !", e);
            }
        }
    }

    /**
     * Adapter for process-state events. It holds the package names it was registered with, so
     * registerAllListeners can register it again with the same list.
     */
    public class V2ProcessStateCallbackImpl implements IProcessStateListener {

        private String[] mPackageNames;

        private V2ProcessStateCallbackImpl(String[] packageNames) {
            // Cloning detaches the adapter from later edits to the caller's array. A null array
            // throws here.
            mPackageNames = packageNames.clone();
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public String[] getPackageNames() {
            return mPackageNames;
        }

        /**
         * Local events carry only a package name and pass through without id conversion.
         */
        @Override
        public void onLocalProcessStateChanged(String packageName, int state) {
            Log.d("v_dfs_sdk".concat(TAG), "onLocalProcessStateChanged pkgName: " + packageName
                    + ", state: " + state);
            try {
                if (mV2ProcessStateCallbacks != null) {
                    IDdsDeviceAppListener callback = mV2ProcessStateCallbacks.get(this);
                    if (callback != null) {
                        callback.onLocalProcessStateChanged(packageName, state);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onLocalProcessStateChanged error !", e);
            }
        }

        /**
         * Peer events convert the id with convertDeviceId before forwarding.
         */
        @Override
        public void onPeerProcessStateChanged(String dFlag, String packageName, int state) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2ProcessStateCallbacks != null) {
                    IDdsDeviceAppListener callback = mV2ProcessStateCallbacks.get(this);
                    if (callback != null) {
                        String bleConvertDeviceId = convertDeviceId(dFlag);
                        String logInfo = "onPeerProcessStateChanged, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", vertDFlag: " + DdsLogger.maskFlag(bleConvertDeviceId)
                                + ", packageName: " + packageName + ", state: " + state;
                        Log.d("v_dfs_sdk".concat(TAG), logInfo);
                        callback.onPeerProcessStateChanged(bleConvertDeviceId, packageName, state);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onPeerProcessStateChanged error !", e);
            }
        }
    }

    /**
     * Adapter for property-change events: local events pass through, and peer events get their id
     * converted.
     */
    public class V2PropertyChangeCallbackImpl implements IPropertyChangeListener {

        private V2PropertyChangeCallbackImpl() {
        }

        /**
         * The business argument here is the event's own value, logged as "source"; it is not
         * DdsClient's business.
         */
        @Override
        public void onLocalPropertyChanged(int business, Bundle bundle) {
            Log.d("v_dfs_sdk".concat(TAG), "onLocalPropertyChanged source: " + business
                    + ", bundle: " + bundle);
            try {
                if (mV2PropertyChangeCallbacks != null) {
                    IDdsDeviceAppListener callback = mV2PropertyChangeCallbacks.get(this);
                    if (callback != null) {
                        callback.onLocalPropertyChanged(business, bundle);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onLocalPropertyChanged error !", e);
            }
        }

        /**
         * The peer's id is converted, and the event's own business value is forwarded unchanged.
         */
        @Override
        public void onPeerPropertyChanged(String dFlag, int business, Bundle bundle) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                if (mV2PropertyChangeCallbacks != null) {
                    IDdsDeviceAppListener callback = mV2PropertyChangeCallbacks.get(this);
                    if (callback != null) {
                        String bleConvertDeviceId = convertDeviceId(dFlag);
                        String logInfo = "onPeerPropertyChanged, business: " + DdsClient.getInstance().getBusiness()
                                + ", dFlag: " + DdsLogger.maskFlag(dFlag) + ", vertDFlag: " + DdsLogger.maskFlag(bleConvertDeviceId)
                                + ", source: " + business + ", bundle: " + bundle;
                        Log.d("v_dfs_sdk".concat(TAG), logInfo);
                        callback.onPeerPropertyChanged(bleConvertDeviceId, business, bundle);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onPeerPropertyChanged error !", e);
            }
        }
    }
}

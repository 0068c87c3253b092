/*
 * Keeps one process-wide map from a BLE device id to a DdsDeviceIdInfo holding the same device's
 * vdfs id and connection center id, and translates any of these three ids into another. A lookup
 * first tries the id as a map key, then scans every entry for a match on any of the three fields.
 * BLE and connection-center lookups then ask the VdfsServiceManager from DdsClient, and each
 * public getter hands back the input id when nothing resolves it. Entries come from
 * putDeviceIdInfo and the two updateDeviceIdInfo overloads, which fill empty fields and replace
 * differing non-empty ones. Every read and write of the map runs inside a block synchronized on
 * the map, so check-then-act steps stay atomic.
 */
package com.vivo.proxy.util;

import android.text.TextUtils;
import android.util.Log;

import com.vivo.proxy.bean.DdsDeviceIdInfo;
import com.vivo.proxy.sdk.DdsClient;
import com.vivo.proxy.service.DdsServiceManager;

import hp.BarAnchorHelper;
import ip.AnimViewBean;
import kp.DdsLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DdsDeviceIdUtils {
    /**
     * Ids of this length or shorter are returned by getBleDeviceId as they are, with no lookup.
     */
    private static final int MAX_BLE_DEVICE_ID_LENGTH = 6;
    private static final String TAG = "DdsDeviceIdUtils";
    /**
     * Keyed by BLE device id; values are mutated in place by the update methods, so holders of an
     * entry see later changes.
     */
    private final Map<String, DdsDeviceIdInfo> mDeviceIdInfoMap;

    /**
     * The JVM creates INSTANCE when this holder class is first initialized, which getInstance
     * triggers.
     */
    public static abstract class InstanceHolder {
        public static final DdsDeviceIdUtils INSTANCE = new DdsDeviceIdUtils();
    }

    private DdsDeviceIdUtils() {
        this.mDeviceIdInfoMap = new ConcurrentHashMap();
    }

    /**
     * A direct key hit returns the input itself, because keys are BLE ids. Otherwise the scan maps
     * any known id to its BLE id: with an entry keyed "AB12CD34" whose connection center id is
     * "C7", input "C7" misses as a key, matches in the scan, and yields "AB12CD34".
     */
    private String getBleDeviceIdFromMap(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DdsLogger.e(TAG, "getBleDeviceIdFromMap error, deviceId is empty");
            return "";
        }
        synchronized (this.mDeviceIdInfoMap) {
            if (this.mDeviceIdInfoMap.get(deviceId) == null) {
                // If several entries share an id, the first one in the map's iteration order wins,
                // and that order is not fixed.
                for (DdsDeviceIdInfo next : this.mDeviceIdInfoMap.values()) {
                    if (TextUtils.equals(next.getBleDeviceId(), deviceId)
                            || TextUtils.equals(next.getVdfsDeviceId(), deviceId)
                            || TextUtils.equals(next.getConnCenterId(), deviceId)) {
                        return next.getBleDeviceId();
                    }
                }
                // An empty string means not found; callers test for it with TextUtils.isEmpty.
                return "";
            }
        }
        return deviceId;
    }

    /**
     * Unlike the BLE variant, a direct key hit returns the stored connection center id, which may
     * itself be null or empty.
     */
    private String getConnCenterIdFromMap(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DdsLogger.e(TAG, "getConnCenterIdFromMap error, deviceId is empty");
            return "";
        }
        synchronized (this.mDeviceIdInfoMap) {
            DdsDeviceIdInfo ddsDeviceIdInfo = this.mDeviceIdInfoMap.get(deviceId);
            if (ddsDeviceIdInfo == null) {
                for (DdsDeviceIdInfo next : this.mDeviceIdInfoMap.values()) {
                    if (TextUtils.equals(next.getBleDeviceId(), deviceId)
                            || TextUtils.equals(next.getVdfsDeviceId(), deviceId)
                            || TextUtils.equals(next.getConnCenterId(), deviceId)) {
                        return next.getConnCenterId();
                    }
                }
                return "";
            }
            return ddsDeviceIdInfo.getConnCenterId();
        }
    }

    public static DdsDeviceIdUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Same two-step lookup as the other helpers, resolving to the stored vdfs id; a key hit may
     * also yield null or empty.
     */
    private String getVdfsDeviceIdFromMap(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DdsLogger.e(TAG, "getVdfsDeviceIdFromMap error, deviceId is empty");
            return "";
        }
        synchronized (this.mDeviceIdInfoMap) {
            DdsDeviceIdInfo ddsDeviceIdInfo = this.mDeviceIdInfoMap.get(deviceId);
            if (ddsDeviceIdInfo == null) {
                Iterator<DdsDeviceIdInfo> it = this.mDeviceIdInfoMap.values().iterator();
                while (it.hasNext()) {
                    DdsDeviceIdInfo next = it.next();
                    if (TextUtils.equals(next.getBleDeviceId(), deviceId)
                            || TextUtils.equals(next.getVdfsDeviceId(), deviceId)
                            || TextUtils.equals(next.getConnCenterId(), deviceId)) {
                        return next.getVdfsDeviceId();
                    }
                }
                return "";
            }
            return ddsDeviceIdInfo.getVdfsDeviceId();
        }
    }

    /**
     * After clearing, lookups fall back to the service manager or echo their input until entries
     * are added again.
     */
    public void clearDeviceIdMap() {
        Log.d("v_dfs_sdk".concat(TAG), "clearDeviceIdMap");
        synchronized (this.mDeviceIdInfoMap) {
            this.mDeviceIdInfoMap.clear();
        }
    }

    public String getBleDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        // Short ids are already BLE device ids
        if (deviceId.length() <= MAX_BLE_DEVICE_ID_LENGTH) {
            return deviceId;
        }
        // Longer ids may be vdfs or connection center ids, so they are resolved through the map
        // first.
        String bleDeviceIdFromMap = getBleDeviceIdFromMap(deviceId);
        if (TextUtils.isEmpty(bleDeviceIdFromMap)) {
            // Remote fallback; if the manager is not registered, the result stays empty.
            DdsServiceManager ddsServiceManager = (DdsServiceManager) DdsClient.getInstance()
                    .getManager("VdfsServiceManager");
            if (ddsServiceManager != null) {
                bleDeviceIdFromMap = ddsServiceManager.getBleDeviceIdByConnId(deviceId);
            }
            String message = AnimViewBean.appendAndGet(bleDeviceIdFromMap,
                    BarAnchorHelper.appendWithSuffix(deviceId, new StringBuilder("getBleDeviceId DFlag: "), ", bDFlag: "));
            Log.d("v_dfs_sdk".concat(TAG), message);
        }
        // Echoing the input means a non-empty argument never yields an empty result.
        if (TextUtils.isEmpty(bleDeviceIdFromMap)) {
            return deviceId;
        }
        return bleDeviceIdFromMap;
    }

    /**
     * No length shortcut here: even short ids go through the map and the service manager.
     */
    public String getConnCenterId(String deviceId) {
        String connCenterDeviceId;
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        String connCenterIdFromMap = getConnCenterIdFromMap(deviceId);
        if (TextUtils.isEmpty(connCenterIdFromMap)) {
            DdsServiceManager ddsServiceManager = (DdsServiceManager) DdsClient.getInstance()
                    .getManager("VdfsServiceManager");
            if (ddsServiceManager != null) {
                connCenterDeviceId = ddsServiceManager.getConCenterDeviceId(deviceId);
                connCenterIdFromMap = connCenterDeviceId;
            }
            String message = AnimViewBean.appendAndGet(connCenterIdFromMap,
                    BarAnchorHelper.appendWithSuffix(deviceId, new StringBuilder("getConnCenterId DFlag: "), ", cDFlag: "));
            Log.d("v_dfs_sdk".concat(TAG), message);
        }
        if (TextUtils.isEmpty(connCenterIdFromMap)) {
            return deviceId;
        }
        return connCenterIdFromMap;
    }

    /**
     * Uses only the map, with no service-manager fallback, so an unknown id comes back unchanged.
     */
    public String getVdfsDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        String vdfsDeviceIdFromMap = getVdfsDeviceIdFromMap(deviceId);
        if (TextUtils.isEmpty(vdfsDeviceIdFromMap)) {
            return deviceId;
        }
        return vdfsDeviceIdFromMap;
    }

    /**
     * The entry replaces any existing one for the same key. A null deviceIdInfo makes
     * ConcurrentHashMap throw NullPointerException.
     */
    public void putDeviceIdInfo(String bleDeviceId, DdsDeviceIdInfo deviceIdInfo) {
        String message = "putDeviceIdInfo bDFlag: " + DdsLogger.mask(bleDeviceId) + ", deviceIdInfo: " + deviceIdInfo;
        Log.d("v_dfs_sdk".concat(TAG), message);
        if (TextUtils.isEmpty(bleDeviceId)) {
            DdsLogger.e(TAG, "putDeviceIdInfo error, bleDeviceId is empty");
            return;
        }
        // The lock makes the remove and put one step for other code synchronized on the map.
        synchronized (this.mDeviceIdInfoMap) {
            if (this.mDeviceIdInfoMap.containsKey(bleDeviceId)) {
                this.mDeviceIdInfoMap.remove(bleDeviceId);
            }
            this.mDeviceIdInfoMap.put(bleDeviceId, deviceIdInfo);
        }
    }

    /**
     * Each field follows one rule: it is set when the stored value is empty, or when the new value
     * is non-empty and differs. Stored "" with new null becomes null. Stored "V1" with new ""
     * keeps "V1". Stored "V1" with new "V2" becomes "V2".
     */
    public void updateDeviceIdInfo(String bleDeviceId, String vdfsDeviceId, String connCenterId) {
        String message = AnimViewBean.appendAndGet(connCenterId,
                BarAnchorHelper.appendWithSuffix(vdfsDeviceId,
                        BarAnchorHelper.appendWithSuffix(bleDeviceId, new StringBuilder("updateDeviceIdInfo-2 bDFlag: "),
                                ", vDFlag: "),
                        ", cDFlag: "));
        Log.d("v_dfs_sdk".concat(TAG), message);
        if (TextUtils.isEmpty(bleDeviceId)) {
            DdsLogger.e(TAG, "updateDeviceIdInfo-2 error, bleDeviceId is empty");
            return;
        }
        synchronized (this.mDeviceIdInfoMap) {
            DdsDeviceIdInfo ddsDeviceIdInfo = (DdsDeviceIdInfo) this.mDeviceIdInfoMap.get(bleDeviceId);
            if (ddsDeviceIdInfo != null) {
                if (TextUtils.isEmpty(ddsDeviceIdInfo.getVdfsDeviceId())
                        || (!TextUtils.isEmpty(vdfsDeviceId)
                                && !TextUtils.equals(ddsDeviceIdInfo.getVdfsDeviceId(), vdfsDeviceId))) {
                    ddsDeviceIdInfo.setVdfsDeviceId(vdfsDeviceId);
                    Log.d("v_dfs_sdk".concat(TAG), "updateDeviceIdInfo-2 set vDFlag: " + DdsLogger.mask(vdfsDeviceId));
                }
                if (TextUtils.isEmpty(ddsDeviceIdInfo.getConnCenterId())
                        || (!TextUtils.isEmpty(connCenterId)
                                && !TextUtils.equals(ddsDeviceIdInfo.getConnCenterId(), connCenterId))) {
                    ddsDeviceIdInfo.setConnCenterId(connCenterId);
                    Log.d("v_dfs_sdk".concat(TAG), "updateDeviceIdInfo-2 set cDFlag: " + DdsLogger.mask(connCenterId));
                }
            } else {
                // putDeviceIdInfo takes the same lock again; Java monitors are reentrant, so this
                // does not block.
                putDeviceIdInfo(bleDeviceId, new DdsDeviceIdInfo(bleDeviceId, vdfsDeviceId, connCenterId));
            }
        }
    }

    /**
     * Whether dFlag is stored as the vdfs id or as the connection center id depends on connectType
     * and on the service version check.
     */
    public void updateDeviceIdInfo(String dFlag, String bDFlag, int connectType) {
        String message = BarAnchorHelper.appendWithSuffix(dFlag, new StringBuilder("updateDeviceIdInfo dFlag: "), ", bDFlag: ")
                .append(DdsLogger.mask(bDFlag)).append(", connectType: ").append(connectType).toString();
        Log.d("v_dfs_sdk".concat(TAG), message);
        if (TextUtils.isEmpty(bDFlag)) {
            DdsLogger.e(TAG, "updateDeviceIdInfo error, bleDeviceId is empty");
            return;
        }
        synchronized (this.mDeviceIdInfoMap) {
            DdsDeviceIdInfo ddsDeviceIdInfo = (DdsDeviceIdInfo) this.mDeviceIdInfoMap.get(bDFlag);
            // Only on this branch does the connect type change which field dFlag fills.
            if (DdsClient.getInstance().isDdsVersionGte9()) {
                DdsServiceManager ddsServiceManager = (DdsServiceManager) DdsClient.getInstance()
                        .getManager("VdfsServiceManager");
                if (ddsDeviceIdInfo == null) {
                    DdsDeviceIdInfo ddsDeviceIdInfo2;
                    // For any connect type other than these two, dFlag is stored as the vdfs id.
                    // The connection center id is fetched for the BLE id, or is null if no manager
                    // is registered.
                    if (connectType != 64 && connectType != 33554432) {
                        String connCenterId = ddsServiceManager != null
                                ? ddsServiceManager.getConCenterDeviceId(bDFlag) : null;
                        ddsDeviceIdInfo2 = new DdsDeviceIdInfo(bDFlag, dFlag, connCenterId);
                    } else {
                        // Cloud connections report the connection center id as dFlag
                        ddsDeviceIdInfo2 = new DdsDeviceIdInfo(bDFlag, null, dFlag);
                    }
                    putDeviceIdInfo(bDFlag, ddsDeviceIdInfo2);
                } else if (connectType == 64 || connectType == 33554432) {
                    if (TextUtils.isEmpty(ddsDeviceIdInfo.getConnCenterId())
                            || (!TextUtils.isEmpty(dFlag)
                                    && !TextUtils.equals(ddsDeviceIdInfo.getConnCenterId(), dFlag))) {
                        ddsDeviceIdInfo.setConnCenterId(dFlag);
                        Log.d("v_dfs_sdk".concat(TAG), "updateDeviceIdInfo cloud cDFag: " + DdsLogger.mask(dFlag));
                    }
                } else {
                    // Same fill-or-replace rule as the three-id overload, applied to the vdfs id.
                    if (TextUtils.isEmpty(ddsDeviceIdInfo.getVdfsDeviceId())
                            || (!TextUtils.isEmpty(dFlag)
                                    && !TextUtils.equals(ddsDeviceIdInfo.getVdfsDeviceId(), dFlag))) {
                        ddsDeviceIdInfo.setVdfsDeviceId(dFlag);
                        Log.d("v_dfs_sdk".concat(TAG), "updateDeviceIdInfo set vDFlag: " + DdsLogger.mask(dFlag));
                    }
                    // The connection center id is fetched only when none is stored, so an existing
                    // one is never overwritten on this path.
                    if (TextUtils.isEmpty(ddsDeviceIdInfo.getConnCenterId())) {
                        String connCenterId = null;
                        if (ddsServiceManager != null) {
                            connCenterId = ddsServiceManager.getConCenterDeviceId(bDFlag);
                        }
                        ddsDeviceIdInfo.setConnCenterId(connCenterId);
                        Log.d("v_dfs_sdk".concat(TAG), "updateDeviceIdInfo set cDFlag: " + DdsLogger.mask(connCenterId));
                    }
                }
            } else if (ddsDeviceIdInfo == null) {
                putDeviceIdInfo(bDFlag, new DdsDeviceIdInfo(bDFlag, dFlag, null));
            } else {
                // Only the vdfs id is updated here, by the same rule; the connection center id is
                // never touched on this path.
                if (TextUtils.isEmpty(ddsDeviceIdInfo.getVdfsDeviceId())
                        || (!TextUtils.isEmpty(dFlag)
                                && !TextUtils.equals(ddsDeviceIdInfo.getVdfsDeviceId(), dFlag))) {
                    ddsDeviceIdInfo.setVdfsDeviceId(dFlag);
                    Log.d("v_dfs_sdk".concat(TAG), "updateDeviceIdInfo old vDFlag: " + DdsLogger.mask(dFlag));
                }
            }
        }
    }
}

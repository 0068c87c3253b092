/*
 * Carries one device's capabilities for direct note transfer: device type, SDK level, app version
 * code and name, handwriting support, sync protocol version, free storage and a per-instance id.
 * The no-argument constructor reads these from the running app and device, toJson turns them into
 * a JSON string, and the String constructor rebuilds an instance from such a string. This lets one
 * side describe itself and the other side read that description. Both directions use the same key
 * constants, so a key changed in one place changes the format for both.
 */
package com.android.notes.easyshare.entity;

import android.content.Context;
import android.os.Build;

import com.android.notes.NotesBaseApplication;
import com.android.notes.easyshare.EasyShareTransferJsonUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ExternalStorageUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.StaticUtils;

import annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备能力信息，用于判断是否支持直传 Note
 */
@Keep
public class CompatDevice {
    /**
     * Keys shared by toJson and the parsing constructor; once a value here changes, JSON written
     * with the old key is no longer matched and the field keeps its default.
     */
    public static final String NAME_DEVICE_TYPE = "deviceType";
    public static final String NAME_SYSTEM_VERSION = "systemVersion";
    public static final String NAME_APP_VERSION_CODE = "appVersionCode";
    public static final String NAME_APP_VERSION_NAME = "appVersionName";
    public static final String NAME_SUPPORT_HANDWRITTEN = "isSupportHandwritten";
    public static final String NAME_SYNC_PROTOCOL_VERSION = "syncProtocolVersion";
    public static final String AVAILABLE_STORAGE_SIZE = "availableStorageSize";
    public static final String EASY_SHARE_ID = "easyShareId";

    /**
     * 设备类型
     */
    public static final int PHONE = 0;
    public static final int TABLET = 1;
    public static final int FOLDABLE = 2;
    //基础信息
    public int deviceType = PHONE;//电话还是pad
    public int appVersionCode;
    public String appVersionName;
    //以下这些信息 是否需要
    public int systemVersion = Build.VERSION.SDK_INT;
    /**
     * Long.MAX_VALUE stays when parsed JSON has no storage key, so a missing value reads as
     * unlimited room rather than none.
     */
    public long availableStorageSize = Long.MAX_VALUE;//可用存储空间
    /*** 是否支持手写传输（包容密态笔记手写态） ***/
    public final boolean isSupportHandwritten;

    /*** 当前的协议版本 ***/
    public int syncProtocolVersion;
    /**
     * 唯一标识，每次生成一个唯一的标识
     */
    public String easyShareId = "";

    /**
     * Describes the local device and needs NotesBaseApplication to be set up; each call asks
     * createGuid for a fresh easyShareId.
     */
    public CompatDevice() {
        Context context = NotesBaseApplication.getInstance();
        String packageName = context.getPackageName();
        appVersionCode = DisplayUtils.getAppVersionCode(context, packageName);
        appVersionName = DisplayUtils.getAppVersionName(context, packageName);
        availableStorageSize = FileUtils.getAvailableSize(FileUtils.getInstance(context).getStaticAvailableSizePath());
        easyShareId = StaticUtils.createGuid();
        // Checked in this order, so a device for which isPhone is true is PHONE even if a later
        // check would also pass; if none of the three passes, deviceType keeps its PHONE
        // initializer.
        if (DeviceUtils3.isPhone()) {
            deviceType = PHONE;
        } else if (DeviceUtils3.isFoldable()) {
            deviceType = FOLDABLE;
        } else if (DeviceUtils3.isTablet()) {
            deviceType = TABLET;
        }
        isSupportHandwritten = ExternalStorageUtils.isSupportHandwritten();
        syncProtocolVersion = ExternalStorageUtils.getSyncProtocolVersion();
    }

    /**
     * Parses a description written by toJson. Each absent key leaves its field at the initializer,
     * so systemVersion falls back to this device's own SDK_INT, availableStorageSize to
     * Long.MAX_VALUE, and appVersionCode and syncProtocolVersion to 0.
     */
    public CompatDevice(String jsonStr) {
        // A final field must be assigned exactly once on every path, which a write inside the try
        // cannot guarantee once the catch runs, so the value is held here and assigned after the
        // block.
        boolean supportHandwritten = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has(NAME_DEVICE_TYPE))
                deviceType = jsonObject.getInt(NAME_DEVICE_TYPE);
            if (jsonObject.has(NAME_SYSTEM_VERSION))
                systemVersion = jsonObject.getInt(NAME_SYSTEM_VERSION);
            if (jsonObject.has(NAME_APP_VERSION_CODE))
                appVersionCode = jsonObject.getInt(NAME_APP_VERSION_CODE);
            if (jsonObject.has(NAME_APP_VERSION_NAME))
                appVersionName = jsonObject.getString(NAME_APP_VERSION_NAME);
            if (jsonObject.has(NAME_SUPPORT_HANDWRITTEN)) {
                supportHandwritten = jsonObject.getBoolean(NAME_SUPPORT_HANDWRITTEN);
            }
            if (jsonObject.has(NAME_SYNC_PROTOCOL_VERSION)) {
                syncProtocolVersion = jsonObject.getInt(NAME_SYNC_PROTOCOL_VERSION);
            }
            if (jsonObject.has(AVAILABLE_STORAGE_SIZE))
                availableStorageSize = jsonObject.getLong(AVAILABLE_STORAGE_SIZE);
            if (jsonObject.has(EASY_SHARE_ID))
                easyShareId = jsonObject.getString(EASY_SHARE_ID);
        } catch (Exception e) {
            // Bad JSON or a wrongly typed value is reported, not thrown: fields read before the
            // failure keep their parsed values, the rest keep defaults, and isSupportHandwritten
            // is false unless it was read first.
            EasyShareTransferJsonUtils.reportSendException(e, "CompatDevice error");
        }
        this.isSupportHandwritten = supportHandwritten;
    }

    /**
     * Writes all eight capability keys plus one constant flag; on a JSONException it reports it
     * and returns whatever was put before the failure.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(NAME_DEVICE_TYPE, deviceType);
            jsonObject.put(NAME_SYSTEM_VERSION, systemVersion);
            jsonObject.put(NAME_APP_VERSION_CODE, appVersionCode);
            jsonObject.put(NAME_APP_VERSION_NAME, appVersionName);
            jsonObject.put(NAME_SUPPORT_HANDWRITTEN, isSupportHandwritten);
            jsonObject.put(NAME_SYNC_PROTOCOL_VERSION, syncProtocolVersion);
            jsonObject.put(AVAILABLE_STORAGE_SIZE, availableStorageSize);
            jsonObject.put(EASY_SHARE_ID, easyShareId);
            // Constant extra flag; the parsing constructor does not read it back.
            jsonObject.put("it_is_origin_note", true);
        } catch (JSONException e) {
            EasyShareTransferJsonUtils.reportSendException(e, "CompatDevice error tojson");
        }
        return jsonObject.toString();
    }
}

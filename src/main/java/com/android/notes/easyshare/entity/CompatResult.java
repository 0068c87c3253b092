/*
 * Holds the outcome of a note-transfer compatibility check: a support flag, a reason code, a data
 * state, optional permission names and a free-form extra, set through setters and written out as a
 * JSON string by toJson.
 */
package com.android.notes.easyshare.entity;

import com.android.notes.easyshare.EasyShareTransferJsonUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompatResult implements Serializable {
    public static final int SUPPORT_DISABLE = 0; // 当前过程不允许传输Note
    public static final int SUPPORT_ENABLED = 1; // 当前过程允许传输Note

    /**
     * Equals the implicit initial value of the code field, so a result whose code is never set
     * reports CODE_DEFAULT.
     */
    public static final int CODE_DEFAULT = 0;
    public static final int CODE_ENABLED = 1; // 版本兼容直传
    /*** 密态笔记-手写态 ***/
    public static final int CODE_HANDWRITTEN_NORMAL = 101; // 密态笔记手写态，仅传输普通手写笔记
    public static final int CODE_HANDWRITTEN_ENCRYPT = 102; // 密态笔记手写态，仅传输密态笔记
    public static final int CODE_HANDWRITTEN_ALL = 103; // 密态笔记手写态，全部直传

    /**
     * DATA_OTHERS is the initial value of the data field, kept until setData is called.
     */
    public static final int DATA_OTHERS = -1;
    public static final int DATA_EMPTY = 0;
    public static final int DATA_CONTAINS = 1;

    /**
     * Disable codes are negative, with magnitudes 1, 2, 4, 8, 16 and 32, so each magnitude is its
     * own bit.
     */
    public static final int CODE_DISABLE_VERSION_COMPAT_OLD = -1;
    public static final int CODE_DISABLE_VERSION_COMPAT_NEW = -2;
    public static final int CODE_DISABLE_DATA_COMPAT_OLD = -4;
    public static final int CODE_DISABLE_DATA_COMPAT_NEW = -8;
    public static final int CODE_DISABLE_DEVICE_COMPAT_OLD = -16;
    public static final int CODE_DISABLE_DEVICE_COMPAT_NEW = -32;


    /**
     * A new result denies transfer until setSupport is called.
     */
    private int support = SUPPORT_DISABLE;
    private int code;
    /**
     * Stored as given; null or an empty array leaves the permissions key out of the JSON.
     */
    private String[] permissions;
    private int data = DATA_OTHERS;
    private Object extra;

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }

    public Object getExtra() {
        return extra;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getSupport() {
        return support;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    /**
     * Always writes support, code and data; permissions and extra are conditional. A JSONException
     * is reported and the partly filled object is still returned.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("support", support);
            jsonObject.put("code", code);
            jsonObject.put("data", data);
            if (permissions != null && permissions.length > 0) {
                JSONArray array = new JSONArray();
                for (String per : permissions) {
                    array.put(per);
                }
                jsonObject.put("permissions", array);
            }
            // With org.json, putting a null value removes the key, so a null extra leaves no extra
            // entry.
            jsonObject.put("extra", extra);
        } catch (JSONException e) {
            EasyShareTransferJsonUtils.reportSendException(e, "CompatResult toJson");
        }
        return jsonObject.toString();
    }

}

/*
 * Holds one connection's type, state, status code and a raw JSON extra-info string, and turns that
 * string into a typed extra-info object on demand. getBRConnExtraInfo reads the mMac field and
 * getP2PConnExtraInfo reads the mIP field, each only for its own pair of connect types. Each
 * getter caches a successful parse in a field, so later calls skip the JSON work.
 */
package com.vivo.cowork.bean.conn;

import android.text.TextUtils;

import kp.DdsLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class CoworkConnInfo {
    /**
     * Raw JSON text that both extra-info getters parse; for connect types outside their pairs it
     * is ignored.
     */
    private String mConnExtraInfo;
    private int mConnectType;
    private int mConnectState;
    private int mStatusCode;
    private CoworkBRConnExtraInfo mBRConnExtraInfo;
    private CoworkP2PConnExtraInfo mP2PConnExtraInfo;

    public CoworkConnInfo() {

    }


    public CoworkConnInfo(int connType, int connState) {
        mConnectType = connType;
        mConnectState = connState;
    }

    /**
     * Example: type 4 with {"mMac":"x"} builds an info object holding x and stores it. Malformed
     * JSON is logged and null is stored, so the next call parses again.
     */
    public CoworkBRConnExtraInfo getBRConnExtraInfo() {
        if (mBRConnExtraInfo != null) {
            return mBRConnExtraInfo;
        }
        // only these connect types carry a MAC address in the extra info
        if (mConnectType != 4 &&
                mConnectType != 67108864) {
            return null;
        }
        if(TextUtils.isEmpty(mConnExtraInfo)) {
            return null;
        }
        CoworkBRConnExtraInfo info = null;
        try {
            // optString falls back to an empty string, so JSON without mMac still yields an info
            // object.
            info = new CoworkBRConnExtraInfo(new JSONObject(mConnExtraInfo).optString("mMac"));
        } catch (JSONException e) {
            DdsLogger.error("GsonUtils", "toCoworkBRConnExtraInfo, error: " + e.getMessage());
        }
        mBRConnExtraInfo = info;
        return mBRConnExtraInfo;
    }


    public String getConnExtraInfo() {
        return mConnExtraInfo;
    }

    public int getConnectState() {
        return mConnectState;
    }

    public int getConnectType() {
        return mConnectType;
    }

    /**
     * Follows the same path as the BR getter, but keyed on mIP and on the other two connect types.
     */
    public CoworkP2PConnExtraInfo getP2PConnExtraInfo() {
        if(mP2PConnExtraInfo != null) {
            return mP2PConnExtraInfo;
        }
        // only these connect types carry an IP address in the extra info
        if (mConnectType != 1 &&
                mConnectType != 16777216) {
            return null;
        }
        if(TextUtils.isEmpty(mConnExtraInfo)) {
            return null;
        }
        CoworkP2PConnExtraInfo info = null;
        try {
            info = new CoworkP2PConnExtraInfo(new JSONObject(mConnExtraInfo).optString("mIP"));
        } catch (JSONException e) {
            DdsLogger.error("GsonUtils", "toCoworkP2PConnExtraInfo, error: " + e.getMessage());
        }
        mP2PConnExtraInfo = info;
        return mP2PConnExtraInfo;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setConnExtraInfo(String info) {
        mConnExtraInfo = info;
    }

    public void setConnectState(int connectState) {
        this.mConnectState = connectState;
    }

    public void setConnectType(int connectType) {
        this.mConnectType = connectType;
    }

    public void setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
    }
}

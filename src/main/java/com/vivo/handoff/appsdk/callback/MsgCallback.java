package com.vivo.handoff.appsdk.callback;

import com.vivo.handoff.IMsgCallback;
import com.vivo.handoff.appsdk.listener.wrapper.DispatchCallbackWrapperImpl;
import com.vivo.handoff.service.aidl.HandoffMsg;

import logging.LogHelper;

/**
 * Takes the hand-off service's messages. Type 302 carries the status of a hand-off request (JSON
 * with deviceId, code and feedback; the sequence is msg.type); every message goes on to the
 * message listeners.
 */
public class MsgCallback extends IMsgCallback.Stub {
    private static final String TAG = "MsgCallback";

    @Override
    public void onMsg(int type, String json, HandoffMsg msg) {
        LogHelper.debug(TAG, "onMsg type:%s msg:%s", type, msg);
        if (type == 302) {
            try {
                org.json.JSONObject status = new org.json.JSONObject(json == null ? "{}" : json);
                DispatchCallbackWrapperImpl.getInstance().onDockStatusListener(status.optString("deviceId"),
                        msg == null ? 0 : msg.type, status.optInt("code"), status.optString("feedback"));
            } catch (org.json.JSONException e) {
                LogHelper.error(TAG, e, "onMsg dock status");
            }
        }
        DispatchCallbackWrapperImpl.getInstance().onMsg(type, json, msg);
    }
}

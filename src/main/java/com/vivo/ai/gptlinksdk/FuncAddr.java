/*
 * Binds a function name to the RemoteInfo that serves it, and converts between ids of the form
 * service/operation and their parts. The static helpers build an id from the serviceId and
 * operationId JSON fields or split one back, and call forwards through the held RemoteInfo with
 * mName as the function. GPTLinkManager takes instances from its connection cache so that it can
 * skip locating the service.
 */
package com.vivo.ai.gptlinksdk;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FuncAddr {
    private static final String SEP = "/";

    public static final String KEY_SERVICE_ID = "serviceId";
    public static final String KEY_OPERATION_ID = "operationId";

    private String mId;
    private String mName;
    private RemoteInfo mRemoteInfo;

    public static String getFunctionId(String jsonString) throws JSONException {
        return getFunctionId(new JSONObject(jsonString));
    }

    /**
     * Either field may be absent: only serviceId "a" gives "a", only operationId "b" gives "b",
     * and both give "a/b".
     */
    public static String getFunctionId(JSONObject jsonObject) {
        String serviceId = jsonObject.optString(KEY_SERVICE_ID);
        String operationId = jsonObject.optString(KEY_OPERATION_ID);

        if (TextUtils.isEmpty(serviceId)) {
            return operationId;
        }
        if (TextUtils.isEmpty(operationId)) {
            return serviceId;
        }
        return serviceId + SEP + operationId;
    }

    /**
     * An id with no slash yields {"", id}, which keeps the operation at index 1; "a/b" yields
     * {"a", "b"}.
     */
    public static String[] fromFunctionId(String functionId) {
        String[] segs = functionId.split(SEP);
        if (segs.length == 1) {
            return new String[]{"", segs[0]};
        }
        return segs;
    }

    public static String toFunctionId(String service, String operation) {
        return service + SEP + operation;
    }


    /**
     * Returns null instead of throwing when no RemoteInfo is set; reading the field once keeps the
     * null check and the call on the same object.
     */
    public IGptLinkRequest call(String name, Bundle params, IGptLinkCallback callback) throws RemoteException {
        RemoteInfo remoteInfo = mRemoteInfo;
        if (remoteInfo == null) {
            return null;
        }
        return remoteInfo.call(mName, name, params, callback);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public RemoteInfo getRemoteInfo() {
        return mRemoteInfo;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setRemoteInfo(RemoteInfo remoteInfo) {
        mRemoteInfo = remoteInfo;
    }


}

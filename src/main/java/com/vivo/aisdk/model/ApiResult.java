/*
 * Holds a service reply as a status code, a message and a JSON string, built either from a code
 * and message or by flattening an Android Bundle. The Bundle constructor goes through
 * bundleToJson, which returns the JSON text kept in jsonData and also sets code and msg along the
 * way. toJsonString hands that text back. parseErrorCode maps a raw service code to 200 or 400
 * during the conversion.
 */
package com.vivo.aisdk.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 请求结果
 */
public class ApiResult {
    private static final String TAG = "ApiResult";

    private static final String DATA = "data";
    private static final String CODE = "code";
    private static final String MSG = "msg";
    protected String jsonData;
    /**
     * Starts at -1, and a Bundle-built result keeps -1 when the Bundle has no "code" key.
     */
    protected int code = -1;
    protected String msg;

    public ApiResult() {
    }

    public ApiResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
        // The JSON built here holds only "code" and "msg", with no "data" entry.
        JSONObject json = new JSONObject();
        try {
            json.put(CODE, code);
            json.put(MSG, msg);
        } catch (JSONException e) {
        }
        this.jsonData = json.toString();
    }

    public ApiResult(Bundle bundle) {
        // If bundleToJson throws a runtime exception, jsonData stays null, though code may already
        // have been set.
        try {
            jsonData = bundleToJson(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Besides returning the JSON text, this overwrites this.code and this.msg. A null Bundle
     * returns null and leaves both fields unchanged.
     */
    public String bundleToJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject dataJson = new JSONObject();
        String msg = null;
        // The local code keeps the raw service value for the error message, while this.code holds
        // the mapped one. For example, a Bundle code of 5 gives this.code 400 and msg "service
        // error:5, ...".
        int code = -1;

        Set<String> keySet = bundle.keySet();
        try {
            for (String k : keySet) {
                if (CODE.equals(k)) {
                    code = bundle.getInt(k, -1);
                    // The "code" entry written to the JSON is the mapped value, so 0 is stored as
                    // 200.
                    this.code = parseErrorCode(code);
                    dataJson.put(k, this.code);
                } else if (MSG.equals(k)) {
                    msg = bundle.getString(k, null);
                    dataJson.put(k, msg);
                } else if ("jsonData".equals(k)) {
                    String jsonData = bundle.getString(k, null);
                    if(!TextUtils.isEmpty(jsonData)){
                        // Only an object or an array is placed under "data"; any other parsed
                        // value is dropped.
                        Object json = new JSONTokener(jsonData).nextValue();
                        if (json instanceof JSONObject) {
                            dataJson.put(DATA, (JSONObject) json);
                        } else if (json instanceof JSONArray) {
                            dataJson.put(DATA, (JSONArray) json);
                        }
                    }
                } else if ("bulkJsonData".equals(k)) {
                    ArrayList<String> bulkJsonData = bundle.getStringArrayList(k);
                    JSONArray array = new JSONArray();
                    if(bulkJsonData != null){
                        for (String bulkData : bulkJsonData){
                            if(!TextUtils.isEmpty(bulkData)){
                                // A single entry that is not a JSON object throws here and ends
                                // the loop. The keys not yet visited are skipped, this.msg is not
                                // set, and the partial JSON is still returned.
                                array.put(new JSONObject(bulkData));
                            }
                        }
                        dataJson.put(DATA, array);
                    }
                } else {
                    dataJson.put(k, JSONObject.wrap(bundle.get(k)));
                }
            }
            // This runs after the loop, so key order in the Bundle does not matter, and it
            // replaces any "msg" entry written earlier.
            if (this.code != 200) {
                this.msg = "service error:"+ code +", "+(msg != null ? msg : "");
            } else {
                this.msg = "success";
            }
            dataJson.put(MSG, this.msg);
        } catch (JSONException e) {
            LogUtils.d("bundleToJson parse json error! ");
        }
        return dataJson.toString();
    }

    public String toJsonString() {
        return jsonData;
    }

    /**
     * 将服务端的错误码转换为标准错误码。
     */
    public static int parseErrorCode(int serviceCoed) {
        // Only 0 counts as success; every other value, including negatives, becomes 400.
        if (serviceCoed == 0) {
            return 200;
        } else {
            return 400;
        }
    }
}

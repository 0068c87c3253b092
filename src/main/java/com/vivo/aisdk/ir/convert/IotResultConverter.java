/*
 * Builds a new JSON string from an IoT response, keeping only logId, message, totalStat, requestId
 * and the parsed data.result. The requestId passed to the constructor is used only when the
 * response carries none.
 */
package com.vivo.aisdk.ir.convert;

import android.text.TextUtils;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IotResultConverter extends BaseConverter {

    private static final String REQUEST_ID_KEY = "requestId";
    private static final String LOG_ID_KEY = "logId";

    private String  requestId = "";

    @Override
    protected Object doConvert(JSONObject wholeJson) throws JSONException {
        return parseResult(wholeJson);
    }

    public IotResultConverter(String requestId) {
        this.requestId = requestId;
    }

    protected String parseResult(JSONObject wholeJson) throws JSONException  {

        JSONObject resultJson = new JSONObject();

        String logId = wholeJson.optString(LOG_ID_KEY);
        LogUtils.i("iot result logId = " + logId);
        // logId is added only when non-empty, while message is always written, as an empty string
        // when absent; a null totalStat leaves that key out.
        if (!TextUtils.isEmpty(logId)){
            resultJson.put(LOG_ID_KEY, logId);
        }

        String message = wholeJson.optString("message");
        JSONObject totalStat = wholeJson.optJSONObject("totalStat");

        resultJson.put("message", message);
        resultJson.put("totalStat", totalStat);

        String requestIdTemp = wholeJson.optString(REQUEST_ID_KEY);
        // The response's own requestId takes priority over the constructor value.
        if (!TextUtils.isEmpty(requestIdTemp)){
            resultJson.put(REQUEST_ID_KEY, requestIdTemp);
        }else {
            resultJson.put(REQUEST_ID_KEY, requestId);
        }

        JSONObject data = wholeJson.optJSONObject("data");
        if ( data == null ) {
            LogUtils.i("server return null");
            return resultJson.toString();
        }
        else {
            // result holds JSON text rather than an object, so it is parsed here; text that is not
            // a JSON object throws JSONException out of parseResult. An empty result returns the
            // fields built so far with no data key.
            String resultStr = data.optString("result");
            if (TextUtils.isEmpty(resultStr)){
                return resultJson.toString();
            }

            resultJson.put("data", new JSONObject(resultStr));
        }

        return resultJson.toString();
    }
}

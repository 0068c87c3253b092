/*
 * Reduces a list-style response to logId, the data array, message and totalStat, returned as a
 * JSON string.
 */
package com.vivo.aisdk.ir.convert;

import android.text.TextUtils;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListResultConverter extends BaseConverter {

    private static final String DATA_KEY = "data";
    private static final String LOG_ID_KEY = "logId";

    @Override
    protected Object doConvert(JSONObject wholeJson) throws JSONException {
        return parseResult(wholeJson);
    }

    protected String parseResult(JSONObject wholeJson) throws JSONException  {
        String logId = wholeJson.optString(LOG_ID_KEY);
        JSONArray data = wholeJson.optJSONArray(DATA_KEY);

        JSONObject resultJson = new JSONObject();

        // A data value that is not an array counts as missing. With no data and no logId the
        // result is "{}" with no message or totalStat; with a logId but no data, the result holds
        // logId, message and totalStat.
        if ( data == null ) {
            LogUtils.i("server return null");
            if (TextUtils.isEmpty(logId)){
                return "{}";
            }else {
                resultJson.put(LOG_ID_KEY, logId);
            }
        }
        else {
            if (!TextUtils.isEmpty(logId)){
                resultJson.put(LOG_ID_KEY, logId);
            }
            resultJson.put(DATA_KEY, data);
        }
        String message = wholeJson.optString("message");
        JSONObject totalStat = wholeJson.optJSONObject("totalStat");

        resultJson.put("message", message);
        resultJson.put("totalStat", totalStat);
        return resultJson.toString();
    }
}

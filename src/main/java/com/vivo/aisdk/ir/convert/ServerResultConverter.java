/*
 * Unwraps data.result from a server response. It returns that object alone for the old parse
 * version, or the whole response with data replaced by the inner result for the new one.
 */
package com.vivo.aisdk.ir.convert;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResultConverter extends BaseConverter {

    private int dataVersion = 1;

    @Override
    protected Object doConvert(JSONObject wholeJson) throws JSONException {
        return parseResult(wholeJson);
    }

    public ServerResultConverter(int dvs) {
        dataVersion = dvs;
    }

    protected String parseResult(JSONObject wholeJson) throws JSONException  {
        JSONObject data = wholeJson.optJSONObject("data");
        if ( data == null ) {
            LogUtils.i("server return null");
        }
        else {
            // data is reassigned to the inner object, so from here on null means either level was
            // missing or not an object; the old shape then returns "{}".
            data = data.optJSONObject("result");

            if ( data == null ) {
                LogUtils.i("server return result is null");
            }
        }

        if (!Utils.isNewDataParseVersion(dataVersion)) {
            if ( data != null) {
                return data.toString();
            }
            else {
                return "{}";
            }
        }
        else {
            // Replaces the outer data with the inner result; when that is null, put removes data
            // from the response.
            wholeJson.put("data", data);
            return wholeJson.toString();
        }
    }
}

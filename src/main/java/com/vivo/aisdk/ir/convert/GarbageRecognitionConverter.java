/*
 * Converts a garbage recognition response to a string, first adding the current city from
 * LocationHolder to its data object. The dataVersion given to the constructor picks the shape: the
 * bare data object for the old parse version, or the whole response for the new one.
 */
package com.vivo.aisdk.ir.convert;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.locate.LocationHolder;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GarbageRecognitionConverter extends BaseConverter {

    private int dataVersion = 1;

    @Override
    protected Object doConvert(JSONObject wholeJson) throws JSONException {
        return parseGarbageResult(wholeJson);
    }

    public GarbageRecognitionConverter(int dvs) {
        dataVersion = dvs;
    }

    protected String parseGarbageResult(JSONObject wholeJson) throws JSONException {
        JSONObject data = wholeJson.optJSONObject("data");
        if (data == null) {
            LogUtils.i("garbageRecognition server return null");
        } else {
            // The city is written into the same object that wholeJson holds, so both output shapes
            // carry it.
            data.put("city", LocationHolder.getInstance().getCity());
        }

        if (!Utils.isNewDataParseVersion(dataVersion)) {
            if (data != null) {
                return data.toString();
            } else {
                return "{}";
            }
        } else {
            // data is the object already under this key; when it is null (missing or not an
            // object), org.json's put removes the key.
            wholeJson.put("data", data);
            return wholeJson.toString();
        }
    }
}

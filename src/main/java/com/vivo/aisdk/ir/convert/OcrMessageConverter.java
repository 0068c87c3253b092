/*
 * Builds a fresh JSON string holding message, totalStat and the ocrContent array of an OCR
 * response, independent of any data version.
 */
package com.vivo.aisdk.ir.convert;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrMessageConverter extends BaseConverter {


    @Override
    protected Object doConvert(JSONObject wholeJson) throws JSONException {
        return parseOcrMessage(wholeJson);
    }

    protected String parseOcrMessage(JSONObject wholeJson) throws JSONException {

        JSONObject ocrObject = new JSONObject();

        String message = wholeJson.optString("message");
        JSONObject totalStat = wholeJson.optJSONObject("totalStat");

        ocrObject.put("message", message);
        ocrObject.put("totalStat", totalStat);

        JSONArray ocrArray = wholeJson.optJSONArray("ocrContent");
        // A missing or non-array ocrContent becomes an empty array, so the key is always present,
        // whereas a null totalStat is left out.
        if (ocrArray == null) {
            LogUtils.w("ocr server return null");
            ocrArray = new JSONArray();
        }

        ocrObject.put("ocrContent", ocrArray);

        return ocrObject.toString();
    }
}

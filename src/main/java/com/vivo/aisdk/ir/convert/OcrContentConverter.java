/*
 * Extracts the ocrContent object of an OCR response, returning it alone for the old parse version
 * or moving it under data in the whole response for the new one.
 */
package com.vivo.aisdk.ir.convert;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.support.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrContentConverter extends BaseConverter {

    private int dataVersion = 1;

    @Override
    protected Object doConvert(JSONObject wholeJson) throws JSONException {
        return parseOcrContent(wholeJson);
    }

    public OcrContentConverter(int dvs) {
        dataVersion = dvs;
    }


    protected String parseOcrContent(JSONObject wholeJson) throws JSONException {
        JSONObject ocrObject = wholeJson.optJSONObject("ocrContent");
        if (!Utils.isNewDataParseVersion(dataVersion)) {
            // In the old shape a missing or non-object ocrContent yields "{}".
            if (ocrObject != null ) {
                return ocrObject.toString();
            }
            else {
                return "{}";
            }
        }
        else {
            // The key is removed first so the content appears only once; any existing data value
            // is replaced, or removed when ocrObject is null.
            wholeJson.remove("ocrContent");
            wholeJson.put("data", ocrObject);
            return wholeJson.toString();
        }
    }
}

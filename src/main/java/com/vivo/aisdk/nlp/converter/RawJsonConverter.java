/*
 * Returns the response's "data" object as JSON text. When "data" is absent or not an object, it
 * returns "{}" instead of throwing.
 */
package com.vivo.aisdk.nlp.converter;

import com.vivo.aisdk.http.convert.BaseConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw json converter.
 *
 */

public class RawJsonConverter extends BaseConverter {

    @Override
    protected Object doConvert(JSONObject json) throws JSONException {
        return parseRawJson(json);
    }

    protected String parseRawJson(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return "{}";
        } else {
            return data.toString();
        }
    }

}

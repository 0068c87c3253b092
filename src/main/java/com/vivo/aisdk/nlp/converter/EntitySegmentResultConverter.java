/*
 * Builds an EntitySegmentResult from the response's "data" object. getJSONObject throws a
 * JSONException when "data" is missing or not an object, and doConvert passes that exception on.
 */
package com.vivo.aisdk.nlp.converter;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.model.EntitySegmentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class EntitySegmentResultConverter extends BaseConverter {

    @Override
    protected Object doConvert(JSONObject jsonObject) throws JSONException {
        return parseEntitySegment(jsonObject);
    }

    protected EntitySegmentResult parseEntitySegment(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        return new EntitySegmentResult(data);
    }
}

/*
 * Builds a SegmentResult from the response's "data" array. A missing or non-array "data" makes
 * getJSONArray throw a JSONException, which doConvert passes on.
 */
package com.vivo.aisdk.nlp.converter;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.model.SegmentResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Segment result converter.
 *
 */

public class SegmentResultConverter extends BaseConverter {


    @Override
    protected Object doConvert(JSONObject json) throws JSONException {
        return parseSegmentResult(json);
    }

    protected SegmentResult parseSegmentResult(JSONObject result) throws JSONException {
        JSONArray arr = result.getJSONArray("data");
        return new SegmentResult(arr);
    }
}

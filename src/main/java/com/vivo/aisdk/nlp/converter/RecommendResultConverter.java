/*
 * Builds a RecommendResult from the response's "data" array. getJSONArray throws a JSONException
 * when "data" is missing or not an array, and doConvert passes that exception on.
 */
package com.vivo.aisdk.nlp.converter;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.model.RecommendResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommend result converter.
 *
 */

public class RecommendResultConverter extends BaseConverter{
    @Override
    protected Object doConvert(JSONObject jsonObject) throws JSONException {
        return parseRecommendResult(jsonObject);
    }

    protected RecommendResult parseRecommendResult(JSONObject result) throws JSONException{
        JSONArray arr = result.getJSONArray("data");
        return new RecommendResult(arr);
    }
}

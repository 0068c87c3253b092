/*
 * Builds a TextAnalyseResult from the response's "data" object. A missing or non-object "data"
 * makes getJSONObject throw a JSONException, which doConvert passes on.
 */
package com.vivo.aisdk.nlp.converter;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.model.TextAnalyseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TextAnalyse result converter.
 *
 */

public class TextAnalyseResultConverter extends BaseConverter {


    @Override
    protected Object doConvert(JSONObject json) throws JSONException {
        return parseTextAnalyseResult(json);
    }

    protected TextAnalyseResult parseTextAnalyseResult(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        return new TextAnalyseResult(data);
    }
}

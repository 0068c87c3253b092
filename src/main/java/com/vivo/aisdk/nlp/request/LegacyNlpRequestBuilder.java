/*
 * Builds a LegacyNlpRequest from optional input text, turning null into an empty string.
 */
package com.vivo.aisdk.nlp.request;

import android.text.TextUtils;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;

public class LegacyNlpRequestBuilder extends ApiRequestBuilder {
    protected String inputData;

    @Override
    protected ApiRequest doBuildRequest() {
        return buildLegacyNlpRequest();
    }

    public LegacyNlpRequestBuilder setInputData(String data) {
        this.inputData = data;
        return this;
    }

    protected LegacyNlpRequest buildLegacyNlpRequest() {
        // No exception here: empty input is passed on and later rejected by the engine's own
        // check.
        if (TextUtils.isEmpty(inputData)) {
            inputData = "";
        }
        return new LegacyNlpRequest(this);
    }
}

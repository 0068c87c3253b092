/*
 * Collects input text and a Bundle of parameters and builds an NlpServiceRequest.
 */
package com.vivo.aisdk.nlp.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;
import com.vivo.aisdk.exception.IllegalUseException;

/**
 * 接口请求构造者，构造{@link NlpServiceRequest}
 */
public class NlpServiceRequestBuilder extends ApiRequestBuilder {
    protected String inputData;
    protected Bundle inputParams;

    @Override
    protected ApiRequest doBuildRequest() {
        return buildNlpServiceRequest();
    }

    public NlpServiceRequestBuilder setInputData(String data) {
        this.inputData = data;
        return this;
    }

    public NlpServiceRequestBuilder setInputParams(Bundle params) {
        this.inputParams = params;
        return this;
    }

    protected NlpServiceRequest buildNlpServiceRequest() {
        // Throws IllegalUseException only when the text is null or empty and the Bundle is also
        // null, so either input alone is enough.
        if (TextUtils.isEmpty(inputData) && inputParams == null) {
            throw new IllegalUseException("INPUT DATA SHOULD NOT BE NULL");
        }
        return new NlpServiceRequest(this);
    }
}

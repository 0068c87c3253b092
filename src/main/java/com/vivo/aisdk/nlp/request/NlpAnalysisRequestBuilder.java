/*
 * Collects input text, flags and engine type, fills in defaults, and builds an NlpAnalysisRequest.
 */
package com.vivo.aisdk.nlp.request;

import android.text.TextUtils;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;

/**
 * 接口请求构造者，构造{@link NlpAnalysisRequest}
 */
public class NlpAnalysisRequestBuilder extends ApiRequestBuilder {

    protected String inputData;
    /**
     * -1 means unset and becomes 2, which turns segment filtering on.
     */
    protected int flags = -1;
    protected int engineType;

    @Override
    protected ApiRequest doBuildRequest() {
        return buildNlpRequest();
    }

    public NlpAnalysisRequestBuilder setEngineType(int type) {
        this.engineType = type;
        return this;
    }

    public NlpAnalysisRequestBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public NlpAnalysisRequestBuilder setInputData(String data) {
        this.inputData = data;
        return this;
    }

    protected NlpAnalysisRequest buildNlpRequest() {
        // Empty input is allowed and becomes "".
        if (TextUtils.isEmpty(inputData)) {
            inputData = "";
        }
        if (flags == -1) {
            flags = 2;
        }
        // 0 means unset and selects engine type 1, the online engine.
        if (engineType == 0) {
            engineType = 1;
        }
        return new NlpAnalysisRequest(this);
    }
}

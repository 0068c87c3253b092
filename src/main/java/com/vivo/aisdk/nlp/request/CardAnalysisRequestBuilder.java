/*
 * Collects input text and a data parse version and builds a CardAnalysisRequest, rejecting empty
 * text.
 */
package com.vivo.aisdk.nlp.request;

import android.text.TextUtils;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;
import com.vivo.aisdk.exception.IllegalUseException;

public class CardAnalysisRequestBuilder extends ApiRequestBuilder {
    /**
     * -1 marks an unset version, which buildCardAnalysisRequest replaces with 2.
     */
    protected int dataParseVer = -1;
    protected String inputData;

    public CardAnalysisRequestBuilder setDataParseVer(int dataParseVer) {
        this.dataParseVer = dataParseVer;
        return this;
    }

    public CardAnalysisRequestBuilder setInputData(String data) {
        this.inputData = data;
        return this;
    }

    @Override
    protected ApiRequest doBuildRequest() {
        return buildCardAnalysisRequest();
    }

    @Override
    protected long getDefaultTimeout() {
        // Default timeout value for requests built here.
        return 5000L;
    }

    protected CardAnalysisRequest buildCardAnalysisRequest() {
        // Null or "" input throws IllegalUseException instead of building a request.
        if (TextUtils.isEmpty(inputData)) {
            throw new IllegalUseException("input data should not be null or empty text!");
        }
        if (dataParseVer == -1) {
            dataParseVer = 2;
        }
        return new CardAnalysisRequest(this);
    }
}

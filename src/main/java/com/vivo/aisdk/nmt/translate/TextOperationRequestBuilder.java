/*
 * Holds the text for an abort or retry operation and builds a TextOperationRequest without
 * validation; TextOperationRequest.doWork rejects null or blank text later.
 */
package com.vivo.aisdk.nmt.translate;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;

/**
 * 文本翻译相关操作
 */
public class TextOperationRequestBuilder extends ApiRequestBuilder {

    protected String text;

    @Override
    protected ApiRequest doBuildRequest() {
        return buildOperationRequest();
    }

    public TextOperationRequestBuilder setText(String text) {
        this.text = text;
        return this;
    }

    protected TextOperationRequest buildOperationRequest() {
        return new TextOperationRequest(this);
    }

}

/*
 * Collects texts, a language type and a request mode, and builds a TextTranslateRequest. For API
 * type 2101, validate rejects missing texts and forces mode 1, so that type always uses the online
 * engine.
 */
package com.vivo.aisdk.nmt.translate;

import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ApiRequestBuilder;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.support.LogUtils;

/**
 * 文本翻译
 */
public class TextTranslateRequestBuilder extends ApiRequestBuilder {

    /**
     * Checked only as a whole array; null elements inside it are not checked.
     */
    protected String[] texts;
    protected int languageType;
    protected int requestMode;

    @Override
    protected ApiRequest doBuildRequest() {
        return buildTextRequest();
    }

    public TextTranslateRequestBuilder setTexts(String[] texts) {
        this.texts = texts;
        return this;
    }

    public TextTranslateRequestBuilder setLanguageType(int type) {
        this.languageType = type;
        return this;
    }

    public TextTranslateRequestBuilder setRequestMode(int mode) {
        requestMode = mode;
        return this;
    }

    protected TextTranslateRequest buildTextRequest() {
        validate();
        return new TextTranslateRequest(this);
    }

    /**
     * Applies only to API type 2101: the array must be non-null and non-empty, and any mode other
     * than 1 is replaced with 1. For example, mode 2 becomes 1, so the request goes online. Other
     * API types skip both checks.
     */
    private void validate() {
        if (mApiType == 2101) {
            if (texts == null || texts.length == 0) {
                throw new IllegalUseException("texts to be translate should not be null, or empty!");
            }

            if (requestMode != 1) {
                LogUtils.d("invalid requestMode,  can only use remote mode.");
                requestMode = 1;
            }

        }
    }
}

/*
 * Declares the card-analysis entry point on top of the NlpEngine text, segment and release
 * contract.
 */
package com.vivo.aisdk.nlp.engine;

import com.vivo.aisdk.base.request.Request;

/**
 * 参考{@link NlpEngine}
 */
public interface CardEngine extends NlpEngine {
    void cardAnalysis(Request request) throws Exception;
}

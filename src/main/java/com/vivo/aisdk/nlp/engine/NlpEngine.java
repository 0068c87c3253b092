/*
 * Common contract for the NLP engines: each entry point takes a Request carrying input, and the
 * engine reports back through that Request.
 */
package com.vivo.aisdk.nlp.engine;

import com.vivo.aisdk.base.request.Request;

public interface NlpEngine {

    /**
     * 文本分析入口
     */
    void textAnalysis(Request request) throws Exception;

    /**
     * 分词引擎入口
     */
    void segment(Request request) throws Exception;

    /**
     * 释放引擎资源
     */
    void release();
}

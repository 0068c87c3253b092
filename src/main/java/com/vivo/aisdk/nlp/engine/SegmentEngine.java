/*
 * Adds fetch operations that report through a Request to the NlpEngine contract, plus one direct
 * segmentation call.
 */
package com.vivo.aisdk.nlp.engine;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.nlp.bean.v2.SegmentResult;

/**
 * 参考{@link NlpEngine}
 */
public interface SegmentEngine extends NlpEngine {
    void fetchCategory(Request request) throws Exception;

    void fetchDetail(Request request) throws Exception;

    void fetchSuggest(Request request) throws Exception;

    void fetchRecommend(Request request) throws Exception;

    void fetchSummary(Request request) throws Exception;

    void fetchExtra(Request request) throws Exception;

    void fetchRelated(Request request) throws Exception;

    /**
     * Returns its result directly instead of through a Request callback; this SegmentResult is the
     * nlp.bean.v2 type.
     */
    SegmentResult segmentText(String content, String wordType, String nameType);
}

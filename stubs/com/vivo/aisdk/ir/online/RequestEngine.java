package com.vivo.aisdk.ir.online;

import com.vivo.aisdk.base.request.Request;

/**
 * Stand-in for the AI SDK's image-recognition engine type: the operations an engine (online or
 * on the device) runs for a request.
 */
public interface RequestEngine {
    void ocr(Request request) throws Exception;

    void picAnalysis(Request request) throws Exception;

    void question(Request request) throws Exception;

    void release();

    void searchSimilarProducts(Request request) throws Exception;

    void viewItemDetails(Request request) throws Exception;

    void viewSearchList(Request request) throws Exception;

    void mdl(Request request) throws Exception;

    void loadMdl(Request request) throws Exception;

    void clearMdl(Request request) throws Exception;

    void imageClassify(Request request) throws Exception;

    void docDetect(Request request) throws Exception;

    void docRectify(Request request) throws Exception;

    void docDetectAndRectify(Request request) throws Exception;
}

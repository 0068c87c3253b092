/*
 * Per-request NLU handle that passes its engine, request and listener to a VivoNluImpl made in the
 * constructor, and forwards start and cancel to it.
 */
package com.vivo.speechsdk.core.vivospeech.nlu.impl;

import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.INluListener;
import com.vivo.speechsdk.core.vivospeech.nlu.VivoNluEngine;
import com.vivo.speechsdk.core.vivospeech.nlu.VivoNluImpl;

public class VivoNluClient {
    private static final String TAG = "VivoNluClient";

    private VivoNluImpl mVivoNluImpl;

    public VivoNluClient(VivoNluEngine engine, SpeechRequest speechRequest, INluListener listener) {
        mVivoNluImpl = new VivoNluImpl(engine, speechRequest, listener);
    }

    /**
     * 启动一个Nlu请求
     */
    public int startNluRequest() {
        // Returns the VivoNluImpl result code unchanged.
        return mVivoNluImpl.startNluRequest();
    }

    /**
     * 取消本次请求
     */
    public int cancel() {
        // Also passes through the VivoNluImpl code.
        return mVivoNluImpl.cancel();
    }

}

package com.vivo.speechsdk.core.vivospeech.asr;

import android.os.Bundle;

import com.vivo.speechsdk.core.portinglayer.service.AsrService;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrClient;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrRequest;

/**
 * Stand-in for the speech SDK's recognition engine: it initialises at once and hands out
 * recognition clients (see VivoAsrClient for what they can do without the vendor's service).
 */
public class VivoRecognizeEngine implements AsrService {

    public void init(Bundle params, IInitializeListener listener) {
        if (listener != null) {
            listener.onInitSuccess();
        }
    }

    public VivoAsrClient newAsrClient(VivoAsrRequest request, IRecognizeListener listener) {
        return new VivoAsrClient(request, listener);
    }
}

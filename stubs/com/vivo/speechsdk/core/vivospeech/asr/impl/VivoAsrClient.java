package com.vivo.speechsdk.core.vivospeech.asr.impl;

import android.os.Handler;
import android.os.Looper;

import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;

/**
 * Stand-in for the speech SDK's recognition client. The recognition runs on the vendor's speech
 * service, which an ordinary device does not have: a started round reports ERROR_NO_SERVICE
 * through its listener and ends (both posted to the main thread, as the SDK reports
 * asynchronously); the audio fed to it is dropped.
 */
public class VivoAsrClient {

    /** the recognition service cannot be reached */
    public static final int ERROR_NO_SERVICE = 30001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VivoAsrRequest request;
    private final IRecognizeListener listener;
    private boolean active;

    public VivoAsrClient(VivoAsrRequest request, IRecognizeListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void startRecognize() {
        active = true;
        handler.post(() -> {
            if (active && listener != null) {
                listener.onError(ERROR_NO_SERVICE, "speech recognition service unavailable");
            }
            finish();
        });
    }

    public void feedAudioData(byte[] data, int length) {
    }

    public void stopRecognize() {
        finish();
    }

    public void cancelRecognize() {
        finish();
    }

    private void finish() {
        if (!active) {
            return;
        }
        active = false;
        if (listener != null) {
            handler.post(listener::onEnd);
        }
    }
}

package com.vivo.speechsdk.core.vivospeech.asr.impl;

import android.os.Handler;
import android.os.Looper;

import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;

/**
 * Stand-in for the speech SDK's recognition client. The recognition runs on the vendor's speech
 * service, which an ordinary device does not have: without one, a started round reports
 * ERROR_NO_SERVICE through its listener and ends, and the audio fed to it is dropped. Where a
 * service is set (setRecognitionService), the round hands it the audio as it is fed; once the
 * service hears the end of an utterance, the round reports that result and ends, as the SDK does
 * at the end point of speech. Every report is posted to the main thread, as the SDK reports
 * asynchronously.
 */
public class VivoAsrClient {

    /** the recognition service cannot be reached */
    public static final int ERROR_NO_SERVICE = 30001;

    /** The speech service that turns audio into text. */
    public interface RecognitionService {
        /**
         * Hears the next piece of 16 kHz mono 16-bit PCM of a round; returns the round's result
         * once its utterance has ended, else null.
         */
        AsrInfo hear(byte[] pcm, int length);
    }

    private static volatile RecognitionService recognitionService;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VivoAsrRequest request;
    private final IRecognizeListener listener;
    private volatile boolean active;

    public VivoAsrClient(VivoAsrRequest request, IRecognizeListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /** Sets the device's speech service; null for none. */
    public static void setRecognitionService(RecognitionService service) {
        recognitionService = service;
    }

    public void startRecognize() {
        active = true;
        if (recognitionService != null) {
            handler.post(() -> {
                if (active && listener != null) {
                    listener.onRecordStart();
                }
            });
            return;
        }
        handler.post(() -> {
            if (active && listener != null) {
                listener.onError(ERROR_NO_SERVICE, "speech recognition service unavailable");
            }
            finish();
        });
    }

    public void feedAudioData(byte[] data, int length) {
        RecognitionService service = recognitionService;
        if (!active || service == null) {
            return;
        }
        AsrInfo result = service.hear(data, length);
        if (result != null) {
            handler.post(() -> {
                if (active && listener != null) {
                    listener.onAsrResult(result);
                }
                finish();
            });
        }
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

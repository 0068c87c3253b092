package com.vivo.speechsdk.core.vivospeech.asroffline;

import com.vivo.speechsdk.core.vivospeech.asroffline.engine.RecognizerListener;

/**
 * Stand-in for the speech SDK's bridge to its native offline recognition engine. The native engine
 * is not here: the library counts as not loaded, and each call refuses with -1 and recognises
 * nothing.
 */
public class VivoAsrOfflineNative {
    private static final int NO_ENGINE = -1;

    public static boolean isLoaded() {
        return false;
    }

    public int init(String resPath) {
        return NO_ENGINE;
    }

    public int writeData(byte[] data, int length) {
        return NO_ENGINE;
    }

    public void setVivoRecognizerListener(RecognizerListener listener) {
    }

    public void setParam(int key, int value) {
    }

    public int start() {
        return NO_ENGINE;
    }

    public int stop() {
        return NO_ENGINE;
    }

    public int cancel() {
        return NO_ENGINE;
    }

    public int destory() {
        return NO_ENGINE;
    }
}

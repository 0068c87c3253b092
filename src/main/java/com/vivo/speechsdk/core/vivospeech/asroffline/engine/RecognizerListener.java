/*
 * Receives result text from a recognition engine along with a finish flag.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.engine;

public interface RecognizerListener {
    void onResult(String result, boolean isFinish);
}

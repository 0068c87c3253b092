package com.vivo.speechsdk.core.portinglayer.service;

import android.os.Bundle;

import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.bean.NluInfo;

/**
 * Stand-in for the speech SDK's recognition callback: the round's recording, speech, results,
 * events and errors, and its end.
 */
public interface IRecognizeListener {

    void onVolumeChanged(int volume);

    void onNluResult(NluInfo nluInfo);

    void onSpeechStart();

    void onSpeechEnd();

    void onEvent(int event, Bundle bundle);

    void onError(int errorCode, String errorMsg);

    void onAsrResult(AsrInfo asrInfo);

    void onRecordStart();

    void onRecordEnd();

    void onAudioProcess(byte[] data, int length);

    void onEnd();
}

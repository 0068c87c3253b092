/*
 * Defines an offline recognizer's lifecycle calls: init with a resource path, start with
 * parameters and a listener, audio writes, stop, cancel and destroy, each returning an int status.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.engine;

import android.os.Bundle;

public interface RecognizerEngine {
    /**
     * 初始化引擎
     */
    public int init(String resPath);

    /**
     * 写入音频数据
     */
    public int writeAudio(byte[] aduio, int length);

    /**
     * 开始
     */
    public int start(Bundle params, RecognizerListener listener);

    /**
     * 停止识别
     */
    public int stop();

    /**
     * 取消识别
     */
    public int cancel();

    /**
     * 销毁引擎
     */
    public int destroy();
}

/*
 * Shared result codes: zero means success and minus one means failure.
 */
package com.vivo.speechsdk.core;

/**
 * 语音交互相关常量
 */
public class SpeechContants {
    // 成功
    public static final int RET_NO_ERROR = 0;
    public static final int RET_NOT_SUCCESS = -1;
}

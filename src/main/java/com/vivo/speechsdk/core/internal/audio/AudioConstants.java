/*
 * Sample rates in hertz that the audio code can refer to.
 */
package com.vivo.speechsdk.core.internal.audio;

public class AudioConstants {
    public static final int SAMPLE_RATE_HZ_16000 = 16000;
    public static final int SAMPLE_RATE_HZ_8000 = 8000;
    public static final int SAMPLE_RATE_HZ_48000 = 48000;
}

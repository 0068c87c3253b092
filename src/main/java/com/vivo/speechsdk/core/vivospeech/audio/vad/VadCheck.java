/*
 * Native voice-activity checks: init per business name reports success, and check scores a block
 * of short samples.
 */
package com.vivo.speechsdk.core.vivospeech.audio.vad;

public class VadCheck {
    static {
        System.loadLibrary("vad_check");
    }

    private static final String TAG = "VadCheck";
    public static native boolean init(String businessName);

    public static native int check(short[] param);

    public static native int getVadInnerDelay();
}

/*
 * Native bindings loaded with the class: encode turns short samples into bytes, decode maps bytes
 * to bytes.
 */
package com.vivo.speechsdk.core.vivospeech.audio.opus;

public class Opus {
    static {
        System.loadLibrary("vopus");
    }

    private static final String TAG = "Opus";

    public static native void init();

    public static native byte[] encode(short[] data);

    public static native byte[] decode(byte[] data);

}

package com.android.notes.utils;

/**
 * Answers the voice assistant's last command with a result code; see
 * {@link VoiceUtils#respondResult(int)}.
 */
public class VoiceResultHelper {

    public static void sendResult(int resultType) {
        VoiceUtils.respondResult(resultType);
    }
}

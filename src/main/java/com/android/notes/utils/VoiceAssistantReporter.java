package com.android.notes.utils;

/**
 * The result a note created by the voice assistant reports back to it; see
 * {@link VoiceUtils#respondResult(int)}.
 */
public class VoiceAssistantReporter {

    public static void reportResult(int resultType) {
        VoiceUtils.respondResult(resultType);
    }
}

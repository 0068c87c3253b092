package com.vivo.speechsdk.core.internal.audio.data;

/**
 * Stand-in for the speech SDK's audio source for a request whose audio the app feeds itself.
 */
public class DefaultAudioProvider {
}

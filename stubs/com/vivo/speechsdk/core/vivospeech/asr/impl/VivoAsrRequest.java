package com.vivo.speechsdk.core.vivospeech.asr.impl;

import android.os.Bundle;

import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;

/**
 * Stand-in for the speech SDK's recognition request: its parameters and audio source.
 */
public class VivoAsrRequest {

    private final Bundle params = new Bundle();
    private DefaultAudioProvider audioProvider;

    public void putBundle(Bundle bundle) {
        if (bundle != null) {
            params.putAll(bundle);
        }
    }

    public void setDefaultAudioProvider(DefaultAudioProvider provider) {
        this.audioProvider = provider;
    }
}

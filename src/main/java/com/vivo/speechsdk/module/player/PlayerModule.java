/*
 * Supplies the speech SDK's player factory, which builds AudioPlayer and PcmBuffer objects from
 * creation Bundles using the SpeechConfig stored by init. Both use a fixed 16-bit mono format and
 * take the sample rate from key_sample_rate, defaulting to 16000. A buffer gets a dump writer only
 * when the config asks to dump or save audio, and that writer writes WAV or PCM to the path given
 * in the Bundle. init must run before either factory method, since both read mConfig.
 */
package com.vivo.speechsdk.module.player;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.speechsdk.core.IFactory;
import com.vivo.speechsdk.core.SpeechConfig;
import com.vivo.speechsdk.core.dump.AudioFileWriter;
import com.vivo.speechsdk.core.dump.IAudioWriter;
import com.vivo.speechsdk.core.dump.PcmFileWriter;
import com.vivo.speechsdk.core.dump.WavFileWriter;
import com.vivo.speechsdk.common.module.IModule;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.player.IAudioPlayer;
import com.vivo.speechsdk.module.api.player.IBuffer;
import com.vivo.speechsdk.module.api.player.IPlayerFactory;

import java.io.IOException;

/**
 * 播放通道，用于播放音频资源，如音乐、tts等。
 */
public class PlayerModule implements IModule {

    private static final String TAG = "PlayerModule";

    private SpeechConfig mConfig;

    private static final int BUFFER_DURATION_MS = 200;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int CHANNEL_COUNT = 1;

    private final IPlayerFactory mPlayerFactory = new IPlayerFactory() {
        @Override
        public IAudioPlayer createPlayer(Bundle creationParams, Looper looper) {
            int sampleRate = creationParams.getInt("key_sample_rate", 16000);
            boolean focusRequest = creationParams.getBoolean("key_audio_focus", false);
            int streamType = creationParams.getInt("key_play_stream", AudioManager.STREAM_MUSIC);
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            // Stream type 10 bypasses setLegacyStreamType and gets accessibility usage with
            // unknown content type. Any other value, including the STREAM_MUSIC default, is used
            // as a legacy stream type.
            if (streamType == 10) {
                builder.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY);
                builder.setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN);
            } else {
                builder.setLegacyStreamType(streamType);
            }
            AudioAttributes audioAttributes = builder.build();
            // The player gets the context from the stored config, together with the fixed channel
            // count, sample depth and buffer duration defined above.
            AudioPlayer audioPlayer = new AudioPlayer(mConfig.getContext(), sampleRate, CHANNEL_COUNT, BITS_PER_SAMPLE, focusRequest, BUFFER_DURATION_MS, audioAttributes, looper);
            LogUtil.d(TAG, "create player  | " + sampleRate + " " + focusRequest + " " + streamType);
            return audioPlayer;
        }

        @Override
        public IBuffer createBuffer(Bundle creationParams) {
            int sampleRate = creationParams.getInt("key_sample_rate", 16000);
            IAudioWriter dumpWriter = null;
            // Either flag enables the writer. With neither flag set, the buffer is built with a
            // null writer.
            if (mConfig.isDumpAudio() || mConfig.isSaveAudio()) {
                dumpWriter = createDumpWriter(creationParams, sampleRate);
            }
            PcmBuffer buffer = null;
            // If PcmBuffer throws IOException, the error is logged and the caller receives null.
            try {
                buffer = new PcmBuffer(sampleRate, BITS_PER_SAMPLE, CHANNEL_COUNT, dumpWriter);
            } catch (IOException e) {
                LogUtil.e(TAG, "PcmBuffer create failed | " + e.getMessage());
            }
            return buffer;
        }
    };

    @Override
    public <T extends IFactory> T getFactory() {
        // The cast is unchecked: the caller's type argument decides T, and only IPlayerFactory
        // matches the object returned.
        return (T) mPlayerFactory;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public int init(SpeechConfig config) {
        mConfig = config;
        return 0;
    }

    /**
     * Returns null when no path is given or when the format string matches neither extension.
     */
    private IAudioWriter createDumpWriter(Bundle creationParams, int sampleRate) {
        String filePath = creationParams.getString("key_save_audio_path");
        LogUtil.d(TAG, "dump filePath | " + filePath);
        AudioFileWriter writer = null;
        if (!TextUtils.isEmpty(filePath)) {
            // append defaults to false when the key is absent.
            boolean append = creationParams.getBoolean("key_save_audio_append");
            String audioFormat = creationParams.getString("key_save_audio_format", "");
            // The format is tested as a substring of the extension, so both ".wav" and "wav"
            // select WAV. WAV is tested before PCM.
            if (".wav".contains(audioFormat)) {
                WavFileWriter.WavFormat config = new WavFileWriter.WavFormat.Builder().setBitsPerSample(16).setChannelCount(1).setSampleRate(sampleRate).build();
                writer = new WavFileWriter(filePath, append, null, config);
            } else if (".pcm".contains(audioFormat)) {
                writer = new PcmFileWriter(filePath, append, null);
            }
        }
        return writer;
    }

    @Override
    public void release() {

    }

}

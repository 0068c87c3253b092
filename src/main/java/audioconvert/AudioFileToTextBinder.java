package audioconvert;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.recorder.voicetotext.bean.VoiceToTextData;
import com.android.notes.utils.LogUtils2;
import com.vivo.speechsdk.application.client.SpeechSdkClient;
import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;
import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.bean.NluInfo;
import com.vivo.speechsdk.core.portinglayer.service.AsrService;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrClient;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * The binder of AudioFileToTextService: turns a recording file (a WAV of 16 kHz mono 16-bit PCM)
 * into text through the speech SDK's recognition engine, one recognition round per sentence. The
 * file is fed a piece at a time on the main thread, where the engine also reports, so no audio
 * falls between two rounds. While it runs, the record's convert status is 3; at the end the
 * whole text is the record's text digest and the status is back to -1, or 2 after an error.
 */
public class AudioFileToTextBinder extends Binder {
    private static final String TAG = "CONVERT_AudioFileToTextBinder";
    private static final int WAV_HEADER_SIZE = 44;
    /** 100 ms of 16 kHz mono 16-bit audio. */
    private static final int PIECE_SIZE = 3200;
    private static final int BYTES_PER_MS = 32;

    /** What the record card's host hears of a conversion, on the main thread. */
    public interface ConvertCallback {
        void onProgress(int percent);

        /** The sentences recognised so far, in the order they are spoken. */
        void onSentences(LinkedList<VoiceToTextData> sentences);

        void onFinished(NotesRecordSpanData data);

        void onError(int code);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<VoiceToTextData> sentences = new LinkedList<>();
    private NotesRecordSpanData recordData;
    private ConvertCallback callback;
    private InputStream audio;
    private long audioSize;
    private long bytesFed;
    private int percent;
    private long roundStart;
    private VivoAsrClient client;
    private boolean roundOpen;
    private boolean ending;

    /** Starts converting; false when a conversion is already running or the file can't be read. */
    public boolean convert(NotesRecordSpanData data, String audioPath, ConvertCallback convertCallback) {
        if (audio != null) {
            return false;
        }
        try {
            audio = new FileInputStream(audioPath);
            audioSize = Math.max(0, audio.available() - WAV_HEADER_SIZE);
            audio.skip(WAV_HEADER_SIZE);
        } catch (IOException e) {
            LogUtils2.e(TAG, "convert: cannot read " + audioPath, e);
            closeAudio();
            return false;
        }
        recordData = data;
        callback = convertCallback;
        sentences.clear();
        bytesFed = 0;
        ending = false;
        percent = -1;
        recordData.recordConvertStatus = 3;
        VivoRecognizeEngine engine = (VivoRecognizeEngine) SpeechSdkClient.getVivoCoreEngineFactory().get(AsrService.class);
        engine.init(null, new IInitializeListener() {
            @Override
            public void onInitSuccess() {
                handler.post(AudioFileToTextBinder.this::feedNext);
            }

            @Override
            public void onInitFailed(int code, String msg) {
                fail(code);
            }
        });
        return true;
    }

    public void cancel() {
        if (client != null) {
            client.cancelRecognize();
        }
        if (recordData != null && recordData.isAudioFileConvertRunning()) {
            recordData.recordConvertStatus = -1;
        }
        closeAudio();
    }

    private void feedNext() {
        if (audio == null) {
            return;
        }
        byte[] piece = new byte[PIECE_SIZE];
        int read;
        try {
            read = audio.read(piece);
        } catch (IOException e) {
            LogUtils2.e(TAG, "feedNext", e);
            fail(-1);
            return;
        }
        if (read <= 0) {
            finish();
            return;
        }
        if (!roundOpen) {
            startRound();
        }
        client.feedAudioData(piece, read);
        bytesFed += read;
        int newPercent = audioSize > 0 ? (int) (bytesFed * 100 / audioSize) : 100;
        if (newPercent != percent) {
            percent = newPercent;
            callback.onProgress(percent);
        }
        handler.post(this::feedNext);
    }

    private void startRound() {
        VivoAsrRequest request = new VivoAsrRequest();
        Bundle params = new Bundle();
        params.putInt("key_punctuation", 2);
        request.putBundle(params);
        request.setDefaultAudioProvider(new DefaultAudioProvider());
        VivoRecognizeEngine engine = (VivoRecognizeEngine) SpeechSdkClient.getVivoCoreEngineFactory().get(AsrService.class);
        roundStart = bytesFed / BYTES_PER_MS;
        roundOpen = true;
        client = engine.newAsrClient(request, new RoundListener());
        client.startRecognize();
    }

    private void finish() {
        if (client != null && roundOpen) {
            ending = true;
            client.stopRecognize();
            return;
        }
        StringBuilder text = new StringBuilder();
        for (VoiceToTextData sentence : sentences) {
            text.append(sentence.getText());
        }
        recordData.recordTextDigest = text.toString().trim();
        recordData.recordConvertStatus = -1;
        recordData.setTextUpdateTime(System.currentTimeMillis());
        closeAudio();
        callback.onFinished(recordData);
    }

    private void fail(int code) {
        closeAudio();
        recordData.recordConvertStatus = 2;
        callback.onError(code);
    }

    private void closeAudio() {
        if (audio != null) {
            try {
                audio.close();
            } catch (IOException e) {
                LogUtils2.w(TAG, "close: " + e);
            }
            audio = null;
        }
        roundOpen = false;
    }

    /** One recognition round: its last result is a sentence, and the round ends with it. */
    private class RoundListener implements IRecognizeListener {
        @Override
        public void onAsrResult(AsrInfo asrInfo) {
            if (asrInfo == null || !asrInfo.isLast() || audio == null) {
                return;
            }
            roundOpen = false;
            sentences.add(new VoiceToTextData(asrInfo.getText() + asrInfo.getLastPunct(), roundStart, true, 0));
            callback.onSentences(new LinkedList<>(sentences));
            if (ending) {
                finish();
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            LogUtils2.w(TAG, "onError " + errorCode + " " + errorMsg);
            if (audio != null) {
                fail(errorCode);
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onNluResult(NluInfo nluInfo) {
        }

        @Override
        public void onSpeechStart() {
        }

        @Override
        public void onSpeechEnd() {
        }

        @Override
        public void onEvent(int event, Bundle bundle) {
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordEnd() {
        }

        @Override
        public void onAudioProcess(byte[] data, int length) {
        }

        @Override
        public void onEnd() {
            // A last round that ends without a final result still finishes the conversion.
            if (ending && audio != null) {
                roundOpen = false;
                finish();
            }
        }
    }
}

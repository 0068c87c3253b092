/*
 * Binds AudioFileToTextService, hands its binder a two-second WAV file and a NotesRecordSpanData,
 * and passes each converter callback on to a RecordCardView hosted in an activity.
 * VivoAsrClient.setRecognitionService installs a speech service that returns a sentence once
 * enough bytes have been heard, and tearDown clears it after each test. After the main looper is
 * idled, the tests check the final progress, recordConvertStatus, the joined digest text and which
 * card views are shown. With no service, the conversion ends in status 2 and the card shows the
 * link view in place of the container.
 */
package com.android.notes.recorder.voicetotext.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.recorder.voicetotext.bean.VoiceToTextData;
import com.android.notes.recorder.voicetotext.card.RecordCardView;
import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import audioconvert.AudioFileToTextBinder;

/**
 * K2: the record card binds the conversion service and runs a recording through the speech
 * engine; the card shows the progress, the sentences as they come, then the record's text.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFileToTextServiceTest {
    /**
     * Bytes in one second of 16 kHz mono 16-bit audio: 16,000 samples times 2 bytes is 32,000.
     */
    private static final int SECOND = 32000;

    @After
    public void tearDown() {
        VivoAsrClient.setRecognitionService(null);
    }

    /** A WAV recording of the given length: a header, then 16 kHz mono 16-bit samples. */
    private static File recording(int seconds) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "record.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 44 zero bytes fill the length of a canonical WAV header before the samples.
            out.write(new byte[44]);
            byte[] audio = new byte[seconds * SECOND];
            for (int i = 0; i < audio.length; i++) {
                // A repeating 0 to 63 ramp makes the sample bytes non-silent.
                audio[i] = (byte) (i % 64);
            }
            out.write(audio);
        }
        return file;
    }

    private static RecordCardView convert(NotesRecordSpanData data, int[] percent) throws IOException {
        AudioFileToTextBinder binder = (AudioFileToTextBinder) Robolectric.buildService(AudioFileToTextService.class)
                .create().get().onBind(new Intent());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecordCardView card = new RecordCardView(host, null);
        host.setContentView(card);
        card.bindData(data, null);
        // convert must accept the job; the callbacks only update the card and remember the last
        // progress value.
        assertTrue(binder.convert(data, recording(2).getPath(), new AudioFileToTextBinder.ConvertCallback() {
            @Override
            public void onProgress(int progress) {
                percent[0] = progress;
                card.showPercentView(progress);
            }

            @Override
            public void onSentences(LinkedList<VoiceToTextData> sentences) {
                card.showConvertingView(sentences);
            }

            @Override
            public void onFinished(NotesRecordSpanData record) {
                card.showDigestView();
            }

            @Override
            public void onError(int code) {
                card.showLinkView();
            }
        }));
        // This is checked before the looper is idled, so no queued result can have cleared the
        // running flag yet.
        assertTrue(data.isAudioFileConvertRunning());
        // Idling the main looper delivers the queued callbacks, so the card and the data are final
        // when convert returns.
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    @Test
    public void theCardShowsTheRecordingsText() throws IOException {
        // the speech service hears one sentence in each second of audio
        VivoAsrClient.setRecognitionService(new VivoAsrClient.RecognitionService() {
            private int heard;
            private int sentence;

            @Override
            public AsrInfo hear(byte[] pcm, int length) {
                // Counts bytes across calls. Each full 32,000 bytes yields one final sentence,
                // "buy milk" and then "call mum", and any remainder carries into the next second,
                // so 64,000 bytes give exactly two.
                heard += length;
                if (heard < SECOND) {
                    return null;
                }
                heard -= SECOND;
                return new AsrInfo(++sentence == 1 ? "buy milk" : "call mum", ".", true);
            }
        });
        NotesRecordSpanData data = new NotesRecordSpanData();
        int[] percent = {-1};

        RecordCardView card = convert(data, percent);

        // Progress ends at 100 and both successful runs end with status -1; the digest joins each
        // text with its punctuation.
        assertEquals(100, percent[0]);
        assertEquals(-1, data.recordConvertStatus);
        assertEquals("buy milk.call mum.", data.recordTextDigest);
        assertEquals("buy milk.call mum.", ((TextView) card.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void aRecordingThatEndsWithoutAFinalResultStillFinishes() throws IOException {
        // one sentence after 1.5 s; the last half second is still an open round when the file ends
        VivoAsrClient.setRecognitionService(new VivoAsrClient.RecognitionService() {
            private int heard;

            @Override
            public AsrInfo hear(byte[] pcm, int length) {
                heard += length;
                // A sentence comes only when the running total is exactly 48,000 bytes, which
                // needs a chunk boundary there; the remaining 16,000 bytes never produce a final
                // result.
                return heard == SECOND * 3 / 2 ? new AsrInfo("buy milk", ".", true) : null;
            }
        });
        NotesRecordSpanData data = new NotesRecordSpanData();

        convert(data, new int[]{-1});

        assertEquals(-1, data.recordConvertStatus);
        // The unfinished last round adds no text, yet the status still reaches -1.
        assertEquals("buy milk.", data.recordTextDigest);
    }

    @Test
    public void withoutASpeechServiceTheCardOffersToTryAgain() throws IOException {
        NotesRecordSpanData data = new NotesRecordSpanData();

        RecordCardView card = convert(data, new int[]{-1});

        // With recognition cleared, the status ends at 2 and the card shows the try-again link
        // while hiding the container.
        assertEquals(2, data.recordConvertStatus);
        assertEquals(View.VISIBLE, card.findViewById(R.id.link_text).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.ll_container).getVisibility());
    }
}

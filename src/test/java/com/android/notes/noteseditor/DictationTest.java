/*
 * Runs a dictation session in the note editor with the microphone and the speech service replaced.
 * setUp resets the notes database singleton and registers the provider. It grants permissions,
 * mounts external storage with free space, and records network consent and a Wi-Fi connection. It
 * then installs an audio source and a recognition service that both count bytes against SECOND.
 * dictate opens a new note, taps voice and then speech, waits in real time until the text appears,
 * checks the panel's layout, and taps finish. tearDown cancels recognition and removes both fakes.
 */
package com.android.notes.noteseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.LinedEditText;
import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrClient;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

/**
 * K3: the user taps speech in the editor's voice bar, speaks, and the recognised text is typed
 * into the note; finishing ends the session. The microphone gives one second of speech, then silence; the
 * speech service hears the utterance and answers fixed text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-mdpi")
public class DictationTest {
    /**
     * Bytes in one second of audio. The source sleeps size / 32 ms per read, which is 32 bytes per
     * millisecond, so reading this many bytes takes about one real second.
     */
    private static final int SECOND = 32000;

    @Before
    public void setUp() throws Exception {
        // Clears the helper's cached static instance so the provider registered next opens a fresh
        // database, not one left cached by an earlier test.
        Field instance = NoteDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String phone = Environment.getExternalStorageDirectory().getAbsolutePath();
        Field phonePath = FileUtils.class.getDeclaredField("phonePath");
        phonePath.setAccessible(true);
        // Points FileUtils' static phone path at the shadow external storage directory.
        phonePath.set(null, phone);
        // Registers stats for that path, 1,000,000 blocks with 500,000 free and available, so
        // free-space checks find room.
        ShadowStatFs.registerStats(phone, 1_000_000, 500_000, 500_000);
        // the user has allowed network access; the phone is on Wi-Fi
        NotesUtils.getPreferences(app, "note_file").edit().putInt("connect_internet_permission_tip", 1).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        // the microphone, in real time: one second of speech, then silence
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int given;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Sleeps size / 32 ms, so a 3200-byte read takes 100 ms, which keeps capture in
                // step with real time.
                pause(size / 32);
                for (int i = 0; i < size; i++) {
                    // Bytes before the SECOND mark carry a repeating 0 to 63 ramp, and later bytes
                    // are zero. Example: with given at 31000 and a size of 3200, i < 1000 passes,
                    // so the first 1000 bytes carry the ramp and the rest are zero.
                    data[offset + i] = given + i < SECOND ? (byte) (i % 64) : 0;
                }
                // given keeps counting past SECOND, so every later read is all zeros.
                given += size;
                return size;
            }
        });
        // the speech service: the utterance ends after one second of audio
        VivoAsrClient.setRecognitionService(new VivoAsrClient.RecognitionService() {
            private int heard;

            @Override
            public AsrInfo hear(byte[] pcm, int length) {
                // Once the utterance has ended, every further chunk yields nothing.
                if (heard >= SECOND) {
                    return null;
                }
                heard += length;
                // Only the chunk that brings the total to SECOND or more returns a result: the
                // text and "." with true as the third argument. Example: with 3200-byte chunks the
                // result comes on the tenth call.
                return heard >= SECOND ? new AsrInfo("buy milk and bread", ".", true) : null;
            }
        });
    }

    @After
    public void tearDown() {
        // Ends any session still running, so the singleton helper is idle for the next test.
        SpeechHelper.getInstance().cancelRecognize();
        // The recognition service and the audio source are static, so both are removed here.
        VivoAsrClient.setRecognitionService(null);
        ShadowAudioRecord.clearSource();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main thread in step with the real time the microphone takes. */
    private static void idleUntil(BooleanSupplier done) {
        // Runs up to 1000 rounds of 10 ms, about ten seconds of real time, well past the
        // one-second utterance. The final idle runs whatever work the last check left queued.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pause(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a new note, dictates until the text is typed, then taps finish. */
    private LinedEditText dictate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class).setAction("add");
        EditWidget editor = Robolectric.buildActivity(EditWidget.class, intent).setup().get();
        LinedEditText content = editor.findViewById(R.id.line_edit_text);
        SpeechHelper speech = SpeechHelper.getInstance();

        // Reset before each tap, and again before the later taps, so taps made in quick succession
        // are not turned away by the stored click time.
        StaticUtils.resetClickTime();
        editor.findViewById(R.id.edit_note_voice).performClick();
        // Idles so the voice bar opened by the first tap is in place before the speech button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        StaticUtils.resetClickTime();
        editor.findViewById(R.id.speech_button).performClick();
        idleUntil(() -> content.getText().toString().contains("buy milk and bread"));
        // The typed text ends with the period, so the "." from the result is joined to the
        // recognised words.
        assertTrue(content.getText().toString(), content.getText().toString().contains("buy milk and bread."));
        // The session is still running after the text arrives; only the finish tap ends it.
        assertTrue(speech.isRecognizing());
        // the panel covers the tool bar (its Style button) and shows its finish button and wave
        View finish = editor.findViewById(R.id.tv_speech_finish);
        assertTrue(finish.isShown() && finish.getWidth() > 0);
        // Done stands centred in the panel, a finger's height tall (48 dp at mdpi)
        View panel = (View) finish.getParent();
        // Centred means the left gap equals the right gap within a pixel, that is width − left −
        // right ≈ 0. Example: a 411-wide panel with the button from 170 to 241 gives 411 − 170 −
        // 241 = 0. At mdpi, 48 px is 48 dp.
        assertTrue(Math.abs(panel.getWidth() - finish.getLeft() - finish.getRight()) <= 1 && finish.getHeight() >= 48);
        assertTrue(editor.findViewById(R.id.view_speech_animated).getHeight() > 0);
        // An opaque panel background keeps the tool bar beneath it from showing through.
        assertEquals(PixelFormat.OPAQUE, ((View) finish.getParent()).getBackground().getOpacity());

        StaticUtils.resetClickTime();
        editor.findViewById(R.id.tv_speech_finish).performClick();
        // Waits until the helper reports that the session is over.
        idleUntil(() -> !speech.isRecognizing());
        assertFalse(speech.isRecognizing());
        return content;
    }

    @Test
    public void voiceButtonAsksOnlyForPermissionsTheAppDeclares() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Microphone and phone-state permissions are denied, so the voice tap has to request
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(app, EditWidget.class).setAction("add");
        EditWidget editor = Robolectric.buildActivity(EditWidget.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StaticUtils.resetClickTime();
        editor.findViewById(R.id.edit_note_voice).performClick();

        // the system grants only permissions the app declares; any other is refused unasked
        String[] asked = shadowOf(editor).getLastRequestedPermission().requestedPermissions;
        String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.toString(asked), Arrays.asList(declared).containsAll(Arrays.asList(asked)));
    }

    @Test
    public void spokenTextIsTypedIntoTheNote() {
        // Runs the whole session; dictate has already asserted the panel and the session state.
        LinedEditText content = dictate();

        assertEquals("buy milk and bread.", content.getText().toString().trim());
        // The text holds no RecordSpan, only the typed words.
        assertEquals(0, content.getText().getSpans(0, content.length(), RecordSpan.class).length);
    }
}

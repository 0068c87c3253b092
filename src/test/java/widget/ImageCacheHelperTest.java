/*
 * Drives ImageCacheHelper's speech recognition through Robolectric's shadow SpeechRecognizer and
 * logs each VoiceRecognizeListener callback as a string, so every test compares the exact
 * sequence. setUp clears the cached singleton, registers a recognition service the package manager
 * can resolve and fetches a new helper. start begins a session and drains the main looper. Tests
 * then fire recognizer callbacks or cancel the session and check which listener calls followed.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shorthand and to-do widgets' voice input: what the recognizer reports reaches the widget as its scene events. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheHelperTest {

    /**
     * Ordered log of listener calls, each tagged with its kind and any text; each assertion
     * compares it whole.
     */
    private final List<String> events = new ArrayList<>();
    private final VoiceRecognizeListener listener = new VoiceRecognizeListener() {
        @Override
        public void onPartialResult(String partialResult) {
            events.add("partial:" + partialResult);
        }

        @Override
        public void onEndOfSpeech() {
            events.add("end");
        }

        @Override
        public void onResult(String result) {
            events.add("result:" + result);
        }

        @Override
        public void onRecognizeTimeout() {
            events.add("timeout");
        }

        @Override
        public void onNetworkError() {
            events.add("network");
        }

        @Override
        public void onRecognizeResetState() {
            events.add("reset");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };
    private Application app;
    private ImageCacheHelper helper;

    @Before
    public void setUp() throws Exception {
        // sInstance is a private static singleton; clearing it makes getInstance build a new
        // helper for this test's application instead of reusing one from an earlier test.
        Field instance = ImageCacheHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.asr";
        service.serviceInfo.name = "com.example.asr.Recognizer";
        // Registers one service for the recognition service intent, so a package-manager query for
        // that intent finds it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        helper = ImageCacheHelper.getInstance(app);
    }

    private void start() {
        helper.startRecognize(listener);
        // Idling runs any work startRecognize posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Packs candidate texts under RESULTS_RECOGNITION, the key recognizer callbacks use for them.
     */
    private static Bundle texts(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    @Test
    public void spokenTextComesBackAsPartialThenFinalResult() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnPartialResults(texts("buy"));
        recognizer.triggerOnEndOfSpeech();
        // Two candidates are reported; only the first, buy milk, reaches onResult.
        recognizer.triggerOnResults(texts("buy milk", "by milk"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("partial:buy", "end", "result:buy milk"), events);
    }

    @Test
    public void withoutTheMicrophonePermissionTheWidgetResetsWithoutListening() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        start();

        // The listener has no permission handling of its own: no permission -> speech error -> reset.
        assertEquals(Arrays.asList("reset"), events);
    }

    @Test
    public void recognizerErrorsMapToTheWidgetsHints() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        // Each start opens a new session, and the latest recognizer is the one that session
        // created, so each error reaches only that session.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        start();
        // ERROR_NO_MATCH is reported as timeout, the same hint a blank result gives below.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        start();
        // A result of only whitespace counts as no speech and is also reported as timeout.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(texts(" "));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("network", "timeout", "timeout"), events);
    }

    @Test
    public void aCancelledSessionReportsCancelAndNothingAfter() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recognizer is kept from before cancelling, so the late result can still be fired at
        // the cancelled session.
        helper.cancelRecognize();
        shadowOf(Looper.getMainLooper()).idle();
        recognizer.triggerOnResults(texts("late"));
        shadowOf(Looper.getMainLooper()).idle();

        // Only cancel is logged; the result fired after cancelling never reaches the listener.
        assertEquals(Arrays.asList("cancel"), events);
    }
}

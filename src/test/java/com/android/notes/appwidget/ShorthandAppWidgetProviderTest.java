/*
 * Drives the shorthand widgets through their providers and views in Robolectric. Setup grants
 * microphone permission and registers a resolvable recognition service so a speech recognizer can
 * be created. The voice test sends the recognize broadcast, waits for the voice scene, checks
 * which hints it shows, and then injects recognizer results. It finally polls the notes provider
 * for the spoken text. The other tests click a view of an inflated widget and check which
 * activity, with which extras, was started.
 */
package com.android.notes.appwidget;

import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.finishBackgroundWork;
import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ViewFlipper;

import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.appwidget.shorthand.ShorthandBridgeActivity;
import com.android.notes.utils.StaticUtils;
import com.android.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import widget.ImageCacheHelper;

/**
 * I3: a shorthand spoken into the 2x1 widget is saved as the shorthand note, while the widget shows
 * its voice input scene (first asking to speak, with no view of a later state shown); a tap on the
 * widget opens the editor; the 2x2 widget's keyboard opens the text input.
 */
@RunWith(RobolectricTestRunner.class)
public class ShorthandAppWidgetProviderTest {

    @After
    public void tearDown() throws Exception {
        // Lets the widget's worker threads end, so their writes and posts do not spill into the
        // next test.
        finishBackgroundWork();
    }
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Drops the cache helper's static instance so each test builds one against its own
        // application.
        Field instance = ImageCacheHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Without RECORD_AUDIO granted, the voice path would not reach the recognizer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // SpeechRecognizer decides whether recognition is available by resolving the
        // RecognitionService.SERVICE_INTERFACE intent. This entry gives that query a service to
        // find.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.asr";
        service.serviceInfo.name = "com.example.asr.Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
    }

    /**
     * Wraps the text in % for a LIKE match, so a % or _ inside the text would also act as a
     * wildcard. It returns true once at least one note row matches.
     */
    private boolean noteContains(String text) {
        try (Cursor cursor = app.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{VivoNotesContract.Note.ID}, "content LIKE ?", new String[]{"%" + text + "%"}, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    @Test
    public void aSpokenShorthandIsSavedAsANote() throws Exception {
        int widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(ShorthandAppWidgetProvider.class, R.layout.shorthand_2x1);
        // The inflated root of the 2x1 layout is a flipper whose child 1 is the voice input scene.
        ViewFlipper scenes = (ViewFlipper) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, so the provider can
        // tell which widget asked.
        new ShorthandAppWidgetProvider().onReceive(app,
                new Intent("com.android.notes.action.shorthand.VOICE_RECOGNIZE").putExtra("appWidgetId", widgetId));
        // Runs the work the broadcast posted; the scene switch itself may land later, hence the
        // poll that follows.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> scenes.getDisplayedChild() == 1);
        // On first use the scene asks to speak; cancel and the network hint wait for their states.
        View voice = scenes.getChildAt(1);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.recognize_hint).getVisibility());
        for (int id : new int[]{R.id.cancel_recognize_voice, R.id.recognize_hint_tv, R.id.go_network_button}) {
            assertEquals(View.GONE, voice.findViewById(id).getVisibility());
        }

        // Builds the bundle a recognizer hands to onResults, with the phrase as its only
        // candidate.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("buy milk")));
        // Delivers the results to the listener the provider registered on the most recent
        // recognizer.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);

        // The note is written off the main thread, so the provider is polled until the phrase
        // appears.
        waitFor(() -> noteContains("buy milk"));
    }

    @Test
    public void aTapOnTheWidgetOpensTheEditor() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(ShorthandAppWidgetProvider.class, R.layout.shorthand_2x1);
        View background = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.shorthand_background);
        // The click intent is present only once the provider's update has been applied to the
        // inflated view; a click before that would start nothing.
        waitFor(background::hasOnClickListeners);

        background.performClick();

        // Click intents on a widget view start their activity through the application, so the
        // activity is read from the application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditWidget.class.getName(), started.getComponent().getClassName());
        assertEquals("noteswidget", started.getStringExtra("come_from"));
    }

    @Test
    public void theKeyboardOfThe2x2WidgetOpensTheTextInput() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(Shorthand2x2AppWidgetProvider.class, R.layout.shorthand_2x2_str_widget);
        // Called before the click, as in each 2x2 test, so no click time kept from an earlier test
        // carries into this one.
        StaticUtils.resetClickTime();

        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_iv_keyboard_input_v2).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShorthandBridgeActivity.class.getName(), started.getComponent().getClassName());
        // Action 11 is the one that opens the text input.
        assertEquals(11, started.getIntExtra("action", 0));
    }

    @Test
    public void thePhotoButtonOfThe2x2WidgetOpensTheCamera() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(Shorthand2x2AppWidgetProvider.class, R.layout.shorthand_2x2_str_widget);
        StaticUtils.resetClickTime();

        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_iv_take_photo_ly_v2).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShorthandBridgeActivity.class.getName(), started.getComponent().getClassName());
        // The camera button sends action 10 to the same bridge activity.
        assertEquals(10, started.getIntExtra("action", 0));
    }
}

/*
 * Checks the screen that binds a home-screen widget to a note. Each test resets the note store and
 * creates a fresh widget id in the shadow widget manager. It opens the screen with a configure
 * intent that carries that id and drives the screen one of two ways: a click on a listed note, or
 * a result fed back from the editor. The shared check then confirms four things: the screen
 * finished, it answered RESULT_OK with the same widget id, and the store maps that id to the
 * expected note.
 */
package com.android.notes.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.android.internal.appwidget.IAppWidgetService;
import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * I1, the widget's configuration screen: the launcher opens it for a new widget; picking a note
 * binds the widget to that note and answers RESULT_OK; "new note" opens the editor (op 8) and
 * binds the note it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesForWidgetConfigTest {

    /**
     * Set again before every test, so each test works against the Robolectric application of its
     * own run.
     */
    private Application app;
    /**
     * The id the shadow manager assigns to the widget created in setUp; it is sent to the screen
     * and compared in every assertion.
     */
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        // Clears the store's static instance so the next getInstance builds a new store for this
        // test's application instead of reusing one, with its bindings, from an earlier test.
        Field instance = WidgetNoteStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // createWidget registers a widget of the exhibition provider with the given layout and
        // returns its id.
        widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(ExhibitionAppWidgetProvider.class, R.layout.appwidget_exhibition_root_layout);
        // The screen logs the manager's system-service binder, which the host leaves unset.
        ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService",
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IAppWidgetService.class},
                        (proxy, method, args) -> null));
    }

    /**
     * setup() runs the activity through create, start and resume. The loop then gives work posted
     * from other threads about half a second (ten rounds of 50 ms) to reach the main looper, so
     * the note list can be filled before the caller looks at it.
     */
    private NotesForWidgetConfig open() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<NotesForWidgetConfig> controller =
                Robolectric.buildActivity(NotesForWidgetConfig.class, configure).setup();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than swallowing it; the remaining rounds
                // still run.
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs anything posted during the last sleep.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private void assertBoundTo(NotesForWidgetConfig config, long noteId) {
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // The default -1 means a result intent without the id extra fails this check.
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The store returns an int id while the provider returns a long, so the expected id is
        // narrowed before comparing.
        assertEquals((int) noteId, WidgetNoteStore.getInstance(app).getNoteId(widgetId));
    }

    @Test
    public void pickingANoteBindsTheWidgetToIt() {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.CONTENT, "socks");
        values.put(VivoNotesContract.Note.NEW_CONTENT, "socks");
        values.put("curtimemillis", System.currentTimeMillis());
        // The row id parsed from the returned uri is the id the widget must end up bound to.
        long noteId = ContentUris.parseId(app.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));

        NotesForWidgetConfig config = open();
        ListView list = config.findViewById(R.id.note_list);
        // The click passes no view and a row id of 0, so the test relies on the screen resolving
        // the note from list position 1 alone.
        list.performItemClick(null, 1, 0);

        assertBoundTo(config, noteId);
    }

    @Test
    public void aNewNoteFromTheEditorIsBound() {
        NotesForWidgetConfig config = open();
        config.findViewById(R.id.add_bill_layout).performClick();

        // Takes the intent the screen started for a result; its component and the operation extra
        // show that the editor was opened for this purpose.
        ShadowActivity.IntentForResult editor = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(EditWidget.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(8, editor.intent.getIntExtra("operation", 0));
        // Feeds the editor's answer back as a long extra, the way a returning editor would, and
        // the screen binds that id.
        shadowOf(config).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("noteId", 42L));

        assertBoundTo(config, 42);
    }
}

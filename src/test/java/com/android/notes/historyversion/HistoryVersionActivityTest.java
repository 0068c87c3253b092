/*
 * Tests the note history screens against a MockWebServer whose address is written into the cloud
 * host system property. Each test starts with a fresh database helper and a server whose
 * dispatcher answers only the history list path. The main test inserts a note, waits for the
 * delayed list, opens the detail activity from the intent the row click starts and restores the
 * version. It then checks the note's columns and waits for a history row tagged with the restored
 * version's time. Two further tests cover recreating the detail page and the fallback to stored
 * versions when the server answers 404.
 */
package com.android.notes.historyversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.android.notes.R;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * M3: the history screen fetches a note's versions from the cloud server (sys.notes_cloud_host),
 * lists them, opens one, and restoring it puts its text back into the note, which is saved again
 * as a version that records where it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryVersionActivityTest {
    /**
     * Started in setUp and shut down in tearDown, so each test gets its own port.
     */
    private MockWebServer server;
    /**
     * Volatile because the dispatcher reads it on the server's thread while a test sets it on the
     * test thread.
     */
    private volatile boolean serverDown;
    /**
     * Set once per test instance and used both in the server's JSON and in the restore_time
     * selection, so the two always match.
     */
    private final long versionTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);

    @Before
    public void setUp() throws Exception {
        // a fresh database: the helper's singleton keeps the last test's open
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        server = new MockWebServer();
        // The list path answers with the one record v1 only while serverDown is false; every other
        // request gets 404. The 200 ms body delay means the list arrives after setup, so tests
        // must wait for it.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/notes/history/list".equals(request.getPath()) && !serverDown) {
                    return new MockResponse().setBodyDelay(200, TimeUnit.MILLISECONDS).setBody(
                            "{\"code\":0,\"ok\":true,\"data\":{\"historyRecordList\":[{\"guid\":\"v1\","
                                    + "\"title\":\"Old title\",\"content\":\"<p>old text</p>\",\"deviceInfo\":\"PD2000\","
                                    + "\"versionTime\":" + versionTime + "}]}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The host becomes the server's root URL, including its port, for the code under test to
        // read.
        SystemProperties.set("sys.notes_cloud_host", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        SystemProperties.set("sys.notes_cloud_host", "");
        server.shutdown();
    }

    /**
     * Sleeps 20 ms and idles the main looper up to 250 times, which is about 5 s. On timeout it
     * returns quietly, and the caller's next assertion fails instead.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads one column of the note whose guid is g-main; the assertion fails the test if that row
     * is missing.
     */
    private static String noteColumn(ContentResolver resolver, String column) {
        try (Cursor cursor = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{column},
                "guid = 'g-main'", null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void aCloudVersionIsListedOpenedAndRestoredIntoTheNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's own process, where WorkManager runs work at once
        ShadowApplication.setProcessName(app.getApplicationInfo().processName);
        // the manifest's startup provider starts WorkManager (Robolectric creates providers only on use)
        Robolectric.setupContentProvider(InitializationProvider.class, "com.android.notes.androidx-startup");
        ContentResolver resolver = app.getContentResolver();
        ContentValues note = new ContentValues();
        note.put("content", "new text");
        note.put("guid", "g-main");
        note.put("note_title", "New title");
        note.put("xhtml_content", "<p>new text</p>");
        // The guid g-main is what the activity intents and the history rows below refer to.
        resolver.insert(VivoNotesContract.Note.CONTENT_URI, note);

        Intent intent = new Intent(app, HistoryVersionActivity.class).putExtra("extra_main_note_guid", "g-main");
        HistoryVersionActivity activity = Robolectric.buildActivity(HistoryVersionActivity.class, intent).setup().get();
        // the note as it is now heads the list
        View mainRow = ((ViewGroup) activity.findViewById(R.id.history_list_container)).getChildAt(0);
        assertEquals("New title", ((TextView) mainRow.findViewById(R.id.history_item_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.history_version_recycler_view);
        // Row 0 binds only after the delayed server response has been parsed and delivered to the
        // main looper.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Old title", ((TextView) row.findViewById(R.id.history_item_title)).getText().toString());

        row.performClick();
        // The click starts the detail page for a result, which Robolectric only records, so the
        // test builds that activity itself from the recorded intent.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("v1", detail.getStringExtra("extra_history_note_guid"));
        ActivityController<HistoryVersionDetailActivity> controller =
                Robolectric.buildActivity(HistoryVersionDetailActivity.class, detail).setup();
        View restore = controller.get().findViewById(R.id.history_version_restore);
        assertNotNull(restore);
        // the page stands on the light grey that its colour's name gives
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertEquals(0xFFF5F5F5, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // No idling follows the click, so the restore has already written the note's columns when
        // performClick returns.
        restore.performClick();

        assertEquals("<p>old text</p>", noteColumn(resolver, "xhtml_content"));
        assertEquals("Old title", noteColumn(resolver, "note_title"));
        // the body the editor and the lists read follows
        assertEquals("old text", noteColumn(resolver, "new_content"));
        // Only containment is checked, because this column may hold more than the plain text.
        assertTrue(noteColumn(resolver, "content").contains("old text"));
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
        // HistoryNoteWorker saves the restored note as a new version, marked with the restored one's time
        String[] columns = {"xhtml_content"};
        // The selection embeds versionTime as a number, so the new history row must carry exactly
        // the time the server reported.
        String selection = "note_guid = 'g-main' and restore_time = " + versionTime;
        waitFor(() -> {
            try (Cursor cursor = resolver.query(VivoNotesContract.HistoryNote.CONTENT_URI, columns, selection, null, null)) {
                return cursor.getCount() == 1;
            }
        });
        // The query is run again after the wait, because the lambda only counts rows.
        try (Cursor cursor = resolver.query(VivoNotesContract.HistoryNote.CONTENT_URI, columns, selection, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("<p>old text</p>", cursor.getString(0));
        }
    }
    @Test
    public void theVersionPageSurvivesARecreate() {
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), HistoryVersionDetailActivity.class)
                .putExtra("extra_main_note_guid", "g-main").putExtra("extra_history_note_guid", "v1");
        ActivityController<HistoryVersionDetailActivity> controller =
                Robolectric.buildActivity(HistoryVersionDetailActivity.class, detail).setup();
        // After recreate, exactly one fragment must remain, so restoring state must not add a
        // second copy of the page.
        controller.recreate();
        assertNotNull(controller.get().findViewById(R.id.history_version_restore));
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    /**
     * Inserts a stored version for g-main whose title equals its guid, so the list row shows the
     * guid.
     */
    private static void insertVersion(ContentResolver resolver, String guid, long time, int dirty) {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("note_guid", "g-main");
        values.put("title", guid);
        values.put("version_time", time);
        values.put("dirty", dirty);
        resolver.insert(VivoNotesContract.HistoryNote.CONTENT_URI, values);
    }

    @Test
    public void whenTheServerFailsTheStoredVersionsOfTheLast60DaysAreListed() throws Exception {
        // The list request now gets 404, so only stored rows can fill the list.
        serverDown = true;
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long now = System.currentTimeMillis();
        // Against a 60-day window these are: 59 days old with dirty 1, 61 days old with dirty 0,
        // and 1 day old with dirty 2. Only the first is expected in the list.
        insertVersion(resolver, "recent", now - TimeUnit.DAYS.toMillis(59), 1);
        insertVersion(resolver, "too-old", now - TimeUnit.DAYS.toMillis(61), 0);
        insertVersion(resolver, "deleted", now - TimeUnit.DAYS.toMillis(1), 2);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryVersionActivity.class)
                .putExtra("extra_main_note_guid", "g-main");
        HistoryVersionActivity activity = Robolectric.buildActivity(HistoryVersionActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_version_recycler_view);
        // Waiting until the request has been made and then sleeping 200 ms more lets any late
        // update land, so the count checked is the final one.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && server.getRequestCount() > 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("recent", ((TextView) row.findViewById(R.id.history_item_title)).getText().toString());
    }
}

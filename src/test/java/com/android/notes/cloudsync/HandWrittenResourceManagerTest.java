/*
 * Drives the handwriting resource manager end to end against a local MockWebServer. setUp points
 * the cloud host system property at the server and registers this test on the event bus. Each test
 * then posts a HandWrittenEvent, and onStep collects every nonzero event type that comes back. The
 * dispatcher answers the single-note sync path with a one-resource notebook whose code field comes
 * from noteCode, serves a file body for a matching key query, and returns 404 for anything else.
 * tearDown unregisters, releases the manager and clears both singletons, so the next test gets a
 * fresh database helper and manager.
 */
package com.android.notes.cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemProperties;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import event.HandWrittenEvent;
import eventbus.EventBus;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The notebook download: asked over the event bus for a notebook, the manager reads its resources
 * from the cloud server, stores them, downloads the handwriting file and tells that it finished;
 * a notebook the cloud does not have ends in a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class HandWrittenResourceManagerTest {
    /**
     * Written on the bus's delivery thread and read on the test thread, hence the copy-on-write
     * list; events of type 0 are never added, so the list holds only the replies.
     */
    private final List<Integer> steps = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    /**
     * Volatile because the dispatcher reads it on the server's thread; 0 is the code a successful
     * sync gets, and a test sets another code before asking.
     */
    private volatile int noteCode = 0;
    /**
     * Counts hits on the single-note path, so a test can check how many times the cloud was asked.
     */
    private final AtomicInteger noteRequests = new AtomicInteger();

    @EventBus.Subscribe(scheduler = 4)
    public void onStep(HandWrittenEvent event) {
        // The test's own request is posted with type 0 and reaches this subscriber too; skipping
        // it keeps steps to what came back.
        if (event.type != 0) {
            steps.add(event.type);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clearing the helper singleton lets the database be opened for this test's application,
        // not held over from an earlier test.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/notes/sync/single")) {
                    noteRequests.incrementAndGet();
                    // The body is concatenated so that noteCode can change the code field; the
                    // resource's resourceKey is the key the next branch matches.
                    return new MockResponse().setBody("{\"code\":" + noteCode + ",\"data\":{\"guid\":\"nb1\",\"resources\":["
                            + "{\"noteGuid\":\"nb1\",\"guid\":\"r1\",\"auid\":\"a1\",\"name\":\"page.hdw\",\"mime\":\"hdw\","
                            + "\"resourceKey\":\"nb1/page.hdw\"}]}}");
                }
                // A file download is matched by its key query parameter, not by path, so any path
                // carrying key=nb1/page.hdw gets the body.
                if ("nb1/page.hdw".equals(request.getRequestUrl().queryParameter("key"))) {
                    return new MockResponse().setBody("strokes");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Points the cloud host at the mock server; the manager is only created later, in ask or
        // in a test.
        SystemProperties.set("sys.notes_cloud_host", server.url("/").toString());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        HandWrittenResourceManager.getInstance().release();
        // Nulling the static field makes the next test's getInstance build a new manager instead
        // of reusing this one.
        ReflectionHelpers.setStaticField(HandWrittenResourceManager.class, "resourceManager", null);
        SystemProperties.set("sys.notes_cloud_host", "");
        server.shutdown();
    }

    private void ask(String noteGuid) throws InterruptedException {
        // The manager is created before the post so that it exists when the event is delivered.
        HandWrittenResourceManager.getInstance();
        HandWrittenEvent event = new HandWrittenEvent();
        event.setNoteGuid(noteGuid);
        event.type = 0;
        EventBus.getDefault().post(event);
        // Polls up to 100 times at 50 ms, about five seconds, and stops at the first reply; with
        // no reply the caller's assertion sees an empty list.
        for (int i = 0; i < 100 && steps.isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aNotebooksHandwritingIsDownloadedAndStored() throws Exception {
        ask("nb1");
        // Exactly one reply is expected, so any extra step before or after the 2 fails this
        // assertion.
        assertEquals(List.of(2), steps);
        Application app = RuntimeEnvironment.getApplication();
        // The file is stored under filesDir/resources/hdw by its resource name, holding the body
        // the mock server served.
        assertEquals("strokes", new String(Files.readAllBytes(new File(app.getFilesDir(), "resources/hdw/page.hdw").toPath())));
        try (Cursor cursor = app.getContentResolver().query(VivoNotesContract.Resources.CONTENT_URI,
                new String[]{"resource_key"}, "guid = 'r1'", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("nb1/page.hdw", cursor.getString(0));
        }
    }

    @Test
    public void aNotebookTheCloudDoesNotHaveFails() throws Exception {
        // A nonzero code in the sync reply; the expected outcome is the single step 1.
        noteCode = 20200;
        ask("nb1");
        assertEquals(List.of(1), steps);
    }

    @Test
    public void anUpdateOfAStoredNotebookAsksTheCloudOnce() throws Exception {
        // Seeds a stored resource row for notebook nb1 before the event is sent.
        ContentValues values = new ContentValues();
        values.put("note_guid", "nb1");
        values.put("guid", "r1");
        values.put("mime", "hdw");
        values.put("download_status", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Resources.CONTENT_URI, values);
        HandWrittenResourceManager.getInstance();
        HandWrittenEvent event = new HandWrittenEvent();
        event.setNoteGuid("nb1");
        // Type 3 rather than the 0 that ask posts.
        event.type = 3;
        EventBus.getDefault().post(event);
        // Waits for step 2 in particular, since other steps may be posted first.
        for (int i = 0; i < 100 && !steps.contains(2); i++) {
            Thread.sleep(50);
        }
        // The extra half second gives a second request time to arrive, so a repeated ask would
        // push the count to 2 and fail.
        Thread.sleep(500);
        assertEquals(1, noteRequests.get());
    }
}

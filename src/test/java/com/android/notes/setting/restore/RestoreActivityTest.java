/*
 * Runs the restore pages against a MockWebServer. Its dispatcher answers each cloud path with
 * canned JSON and records every request as "path body" in a list. setUp resets the database helper
 * singleton and points the "sys.notes_cloud_host" property at the server; tearDown clears the
 * property and shuts the server down. Each test starts an activity, waits on CloudPages.settle for
 * the background work, then reads the notes table through the content resolver. It checks both the
 * stored texts and the recorded "/notes/restore/update" request.
 */
package com.android.notes.setting.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.SystemProperties;
import android.view.View;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.cloudmanager.CloudPages;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * M2: the restore page brings the old cloud service's notes back as notes of this phone and marks
 * them restored there; its deleted notes are restored from their own page.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {
    /**
     * A copy-on-write list, because the dispatcher adds to it from the server's thread while the
     * test thread streams over it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    /**
     * Volatile, so a value set on the test thread before the activity starts is seen by the
     * dispatcher thread. It is spliced raw into the list reply, so it must stay a JSON array.
     */
    private volatile String normalNotes = "[\"11\",\"12\"]";

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes the helper open a fresh database for this test.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        CloudPages.online(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The body is read once and kept, because readUtf8 drains the buffer; both the log
                // entry and the id extraction use this copy.
                String body = request.getBody().readUtf8();
                requests.add(path + " " + body);
                switch (path) {
                    case "/notes/restore/list":
                        // A totalCount of 3 covers the two normal notes plus the one removed note
                        // "13".
                        return new MockResponse().setBody("{\"code\":\"0\",\"data\":{\"totalCount\":3,\"normalNotes\":"
                                + normalNotes + ",\"removeNotes\":[\"13\"]}}");
                    case "/notes/restore/data":
                        // The regex keeps only the digits of the metaId field, so a body
                        // containing "metaId":"11" gives "11". If no field matches, replaceAll
                        // returns the body unchanged.
                        String id = body.replaceAll(".*\"metaId\":\"(\\d+)\".*", "$1");
                        // The content "old note <id>" is what noteTexts later looks for in the
                        // table.
                        return new MockResponse().setBody("{\"code\":0,\"data\":{\"metaId\":" + id
                                + ",\"content\":\"old note " + id + "\",\"lastUpdateTime\":\"1700000000000\"}}");
                    case "/notes/cloud/usn?type=ex_note_recycle":
                        return new MockResponse().setBody("{\"code\":0,\"data\":{\"updateCount\":1}}");
                    case "/notes/cloud/list?type=ex_note_recycle":
                        return new MockResponse().setBody("{\"code\":0,\"data\":[{\"metaId\":13,\"content\":\"deleted long ago\","
                                + "\"lastUpdateTime\":\"1700000000000\"}]}");
                    case "/notes/restore/update":
                        return new MockResponse().setBody("{\"code\":0,\"data\":[{\"guid\":\"13\"}]}");
                    // Any path not listed gets a 404, but it is still recorded in requests above.
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // server.url("/") gives the server's base URL with a trailing slash, which becomes the
        // cloud host for the app.
        SystemProperties.set("sys.notes_cloud_host", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        CloudPages.forgetTaps();
        // The host is reset after each test so later tests don't reach a server that is shut down.
        SystemProperties.set("sys.notes_cloud_host", "");
        server.shutdown();
    }

    private static List<String> noteTexts() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> texts = new ArrayList<>();
        // Only the new_content column is read, and the null selection returns every note row.
        try (Cursor cursor = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"new_content"},
                null, null, null)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(0));
            }
        }
        return texts;
    }

    /**
     * Waits until the page shows its list's count: it reads "loading" until the server's answer is
     * in, which can take seconds on a loaded machine (the first call of a full run).
     */
    private static String awaitList(RestoreActivity activity) throws InterruptedException {
        TextView count = activity.findViewById(R.id.restore_count);
        String loading = activity.getString(R.string.cloud_note_loading);
        // At most 20 settle rounds. The loop stops as soon as the text differs from the loading
        // string, and the text is returned either way, even if it still reads loading.
        for (int i = 0; i < 20 && loading.contentEquals(count.getText()); i++) {
            CloudPages.settle();
        }
        return count.getText().toString();
    }

    @Test
    public void restoringBringsTheOldNotesBackAndMarksThemRestored() throws Exception {
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        // The returned text is ignored; the wait only lets the button reflect the list.
        awaitList(activity);
        View restore = activity.findViewById(R.id.restore_button);
        assertTrue(restore.isEnabled());
        restore.performClick();
        // Settling lets the restore's requests and database inserts finish before the table is
        // read.
        CloudPages.settle();

        assertTrue(noteTexts().containsAll(List.of("old note 11", "old note 12")));
        // The update request must carry updateType 1 and the ids 11 and 12 as numbers, though the
        // list reply gave them as strings. Passing requests as the message prints every recorded
        // request on failure.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/notes/restore/update")
                && r.contains("\"updateType\":1") && r.contains("\"metaIds\":[11,12]")));
    }

    @Test
    public void withNothingToRestoreTheButtonStaysOff() throws Exception {
        // With an empty normal list, only the removed note 13 is left in the reply.
        normalNotes = "[]";
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        // The count text must equal the plural string for zero.
        assertEquals(activity.getResources().getQuantityString(R.plurals.cloud_restore_count, 0, 0), awaitList(activity));
        assertFalse(activity.findViewById(R.id.restore_button).isEnabled());
        // The entry to the deleted notes stays visible even when there is nothing to restore.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restore_recycle_entry).getVisibility());
    }

    @Test
    public void aDeletedOldNoteIsRestoredFromItsPage() throws Exception {
        RestoreRecycleDataActivity activity = Robolectric.buildActivity(RestoreRecycleDataActivity.class).setup().get();
        // Settling lets the usn and recycle-list calls get their answers.
        CloudPages.settle();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
        // One item, from the single entry with metaId 13 in the recycle-list reply.
        assertEquals(1, list.getAdapter().getItemCount());

        // Choosing mode is entered through the toolbar first, so the following click selects item
        // 0 instead of opening it.
        CloudPages.startChoosing(activity.findViewById(R.id.second_page_toolbar));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        CloudPages.settle();
        // The menu item is found by its label string in the bottom menu layout.
        CloudPages.menuItem(activity.findViewById(R.id.linear_menu), activity.getString(R.string.string_7f100880)).performClick();
        CloudPages.settle();

        assertTrue(noteTexts().contains("deleted long ago"));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/notes/restore/update")
                && r.contains("\"metaIds\":[13]")));
        // Once restored, the note leaves the deleted list, so the count drops from 1 to 0.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}

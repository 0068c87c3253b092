/*
 * Tests the cloud recycle bin page against a MockWebServer whose dispatcher answers by path. It
 * returns an update count for usn and noteCount deleted notes g1..gN for the recycle list. For
 * restore it echoes each guid with update number 4, and it returns 500 for anything else. Before
 * each test, the sys.notes_cloud_host property points the app at the server; after the test it is
 * cleared and the server shut down. Every request is logged as "method path body" so tests can
 * assert on what was sent. Tests set listFails or noteCount before open() to shape the answers.
 */
package com.android.notes.cloudmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.cloudmanager.view.CloudStateView;
import com.torviria.widget.vlinearmenu.VLinearMenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * M2: the cloud bin, opened as the cloud space page opens it, lists the notes the cloud server
 * keeps deleted; a chosen one is restored there through the bottom menu and leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRecyclerBinActivityTest {
    /**
     * The dispatcher appends from the server's threads while the test thread reads, hence a
     * copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    /**
     * Volatile because the test thread writes these before open() and the dispatcher thread reads
     * them.
     */
    private volatile boolean listFails;
    private volatile int noteCount = 2;

    @Before
    public void setUp() throws Exception {
        CloudPages.online(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Reading the body consumes it, so it is read once and that one string serves both
                // the log and the restore parse.
                String body = request.getBody().readUtf8();
                requests.add(request.getMethod() + " " + path + " " + body);
                if (path.startsWith("/notes/cloud/usn")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"updateCount\":3}}");
                }
                // When listFails is set, the list request falls through to the 500 answer.
                if (path.startsWith("/notes/cloud/list?type=note_recycle") && !listFails) {
                    StringBuilder notes = new StringBuilder();
                    for (int i = 1; i <= noteCount; i++) {
                        // With noteCount 2 this builds {"guid":"g1","title":"Note
                        // 1",...},{"guid":"g2","title":"Note 2",...}. updateTime is the current
                        // time.
                        notes.append(i > 1 ? "," : "").append("{\"guid\":\"g").append(i).append("\",\"title\":\"Note ")
                                .append(i).append("\",\"content\":\"text\",\"updateTime\":").append(System.currentTimeMillis()).append('}');
                    }
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"notes\":[" + notes + "]}}");
                }
                if (path.startsWith("/notes/cloud/restore")) {
                    // each restored guid comes back with its new update number
                    String guids = body.replaceAll(".*\"notes\":\\[(.*?)\\].*", "$1");
                    return new MockResponse().setBody("{\"code\":0,\"data\":["
                            + guids.replaceAll("(\"g\\d+\")", "{\"guid\":$1,\"updateSequenceNum\":4}") + "]}");
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        SystemProperties.set("sys.notes_cloud_host", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // Clears the tap throttle and the host property so the next test starts without this
        // test's state.
        CloudPages.forgetTaps();
        SystemProperties.set("sys.notes_cloud_host", "");
        server.shutdown();
    }

    /**
     * Resolves the implicit action through the package manager, so the manifest must declare it.
     * The resolved component is set on a copy of the intent. settle() then lets the list answer
     * arrive.
     */
    private CloudRecyclerBinActivity open() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.notes.intent.action.CloudRecyclerBinActivity").setPackage(app.getPackageName());
        Intent resolved = new Intent(intent).setComponent(intent.resolveActivity(app.getPackageManager()));
        CloudRecyclerBinActivity activity = Robolectric.buildActivity(CloudRecyclerBinActivity.class, resolved).setup().get();
        CloudPages.settle();
        return activity;
    }

    /**
     * The list sits inside the page's view pager.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
    }

    @Test
    public void aChosenNoteOfTheCloudBinIsRestored() throws Exception {
        CloudRecyclerBinActivity activity = open();
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // A note whose updateTime is now is expected to read 60 days left.
        assertEquals("60 days left", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.size)).getText().toString());

        CloudPages.startChoosing(activity.findViewById(R.id.second_page_toolbar));
        // In choosing mode, tapping row 0 selects g1.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        CloudPages.settle();
        VLinearMenuView menu = activity.findViewById(R.id.linear_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The item titled string_7f100880 is expected to send the restore request asserted below.
        CloudPages.menuItem(menu, activity.getString(R.string.string_7f100880)).performClick();
        CloudPages.settle();

        // On failure, the message lists every recorded request.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("POST /notes/cloud/restore?type=note_recycle")
                && r.contains("\"notes\":[\"g1\"]")));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void allOf60ChosenNotesAreRestoredInBatchesOf50() throws Exception {
        noteCount = 60;
        CloudRecyclerBinActivity activity = open();
        CloudPages.startChoosing(activity.findViewById(R.id.second_page_toolbar));
        // Selects all 60 rows. Restore is expected in two requests of 50 and 10.
        activity.selectAllClickListener.onClick(null);
        CloudPages.settle();
        CloudPages.menuItem(activity.findViewById(R.id.linear_menu), activity.getString(R.string.string_7f100880)).performClick();
        CloudPages.settle();

        List<Integer> batches = new java.util.ArrayList<>();
        for (String r : requests) {
            if (r.startsWith("POST /notes/cloud/restore")) {
                // Splitting with limit -1 yields one more piece than there are quoted guids, so
                // length minus 1 counts them; ["g1","g2"] gives 3 pieces, hence 2.
                batches.add(r.split("\"g\\d+\"", -1).length - 1);
            }
        }
        assertEquals(List.of(50, 10), batches);
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void whenTheServerFailsTheBinShowsTheFailureAndNoRows() throws Exception {
        // The recycle list request now gets a 500, which the page should show as a load failure
        // with an empty list.
        listFails = true;
        CloudRecyclerBinActivity activity = open();
        CloudStateView state = activity.findViewById(R.id.view_pager).findViewById(R.id.notice_container);
        assertEquals(CloudStateView.State.LOAD_FAIL, state.getState());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }
}

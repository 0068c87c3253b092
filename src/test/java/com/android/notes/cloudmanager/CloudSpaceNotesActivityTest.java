/*
 * Tests the cloud notes page against a MockWebServer that answers the list paths with two notes
 * (n1, n2) or one to-do (t1). The delete path always answers n2 with update number 2, usn gets a
 * count, and anything else gets 500. The host property is pointed at the server before each test
 * and cleared after. Requests are logged as "method path body" for assertions. The page is opened
 * through its implicit action, as the cloud space page opens it.
 */
package com.android.notes.cloudmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.widget.navigation.CustomNavigationView;
import com.torviria.widget.vlinearmenu.VLinearMenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * M2: the cloud notes page, opened as the cloud space page opens it, lists the notes kept in the
 * cloud and deletes a chosen one there; its to-do tab lists the cloud's to-dos.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSpaceNotesActivityTest {
    /**
     * Written on server threads and read on the test thread, hence a copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        CloudPages.online(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                requests.add(request.getMethod() + " " + path + " " + request.getBody().readUtf8());
                if (path.startsWith("/notes/cloud/usn")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"updateCount\":1}}");
                }
                // Exact matches, so a list request with any other query string gets the 500
                // answer.
                if (path.equals("/notes/cloud/list?type=note")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"notes\":["
                            + "{\"guid\":\"n1\",\"title\":\"Trip\",\"content\":\"pack\"},"
                            + "{\"guid\":\"n2\",\"title\":\"Shop\",\"content\":\"milk\"}]}}");
                }
                if (path.equals("/notes/cloud/list?type=todo")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"todos\":[{\"guid\":\"t1\",\"content\":\"call mum\"}]}}");
                }
                if (path.startsWith("/notes/cloud/delete")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":[{\"guid\":\"n2\",\"updateSequenceNum\":2}]}");
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        SystemProperties.set("sys.notes_cloud_host", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        CloudPages.forgetTaps();
        SystemProperties.set("sys.notes_cloud_host", "");
        server.shutdown();
    }

    /**
     * Resolves the action to a component through the package manager before building the activity.
     * settle() then waits for the list to load.
     */
    private CloudSpaceNotesActivity open() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.notes.intent.action.CloudSpaceNotesActivity").setPackage(app.getPackageName());
        Intent resolved = new Intent(intent).setComponent(intent.resolveActivity(app.getPackageManager()));
        CloudSpaceNotesActivity activity = Robolectric.buildActivity(CloudSpaceNotesActivity.class, resolved).setup().get();
        CloudPages.settle();
        return activity;
    }

    /**
     * Looks in the fragment currently shown, so after a tab switch it returns that tab's list.
     */
    private static RecyclerView currentList(CloudSpaceNotesActivity activity) {
        return activity.getCurrentFragment().getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void aChosenCloudNoteIsDeletedInTheCloud() throws Exception {
        CloudSpaceNotesActivity activity = open();
        RecyclerView list = currentList(activity);
        assertEquals(2, list.getAdapter().getItemCount());

        CloudPages.startChoosing(activity.findViewById(R.id.second_page_toolbar));
        // Position 1 is the second note, n2, whose guid the delete request must carry.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        CloudPages.settle();
        VLinearMenuView menu = activity.findViewById(R.id.linear_menu);
        // The item titled string_7f10087f is expected to send the delete request checked below.
        CloudPages.menuItem(menu, activity.getString(R.string.string_7f10087f)).performClick();
        CloudPages.settle();

        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("POST /notes/cloud/delete?type=note")
                && r.contains("\"notes\":[\"n2\"]")));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theToDoTabListsTheCloudsToDos() throws Exception {
        CloudSpaceNotesActivity activity = open();
        CustomNavigationView navigation = activity.findViewById(R.id.custom_navigationView);
        // Item 1 is the to-do tab. settle() lets its list request be answered.
        navigation.getItems().get(1).performClick();
        CloudPages.settle();

        RecyclerView list = currentList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("call mum", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void theFirstTabIsMarkedWhenThePageOpens() throws Exception {
        CloudSpaceNotesActivity activity = open();
        CustomNavigationView navigation = activity.findViewById(R.id.custom_navigationView);
        // Advances the main looper a second so delayed work on the tabs has run before the colours
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the Notes page shows, and its tab's word is in the chosen colour, the others' in the plain one
        for (int i = 0; i < navigation.getItems().size(); i++) {
            // Tab 0 must use the selected text colour and every other tab the normal one.
            assertEquals(activity.getColor(i == 0 ? R.color.navigation_view_text_color_selected : R.color.navigation_view_text_color_normal),
                    ((TextView) navigation.getItems().get(i).findViewById(R.id.title)).getCurrentTextColor());
        }
    }
}

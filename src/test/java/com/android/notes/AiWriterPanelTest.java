/*
 * Robolectric tests of the writing panels opened over the editor. setUp gives each test a fresh
 * database and scoped storage, plus mounted external storage with its path and free-space stats
 * registered. It also starts a WebSocket MockWebServer named by the host property and gives the
 * active network internet. tearDown destroys the panel manager, unregisters the chat listener,
 * stops the server and clears the property. One test streams an answer into the command panel, one
 * passes in a recommended command of type 102, and one uploads a text file to a second HTTP server
 * and waits for its summary.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.util.TypedValue;

import com.android.notes.utils.FileUtils;
import com.evmerel.account.base.BBKAccountManager;
import com.vivo.aiwriter.AIWriterManager;
import com.vivo.aiwriter.panel.CmdPanel;
import com.vivo.aiwriter.panel.PanelManager;
import com.vivo.aiwriter.panel.PanelTheme;

import java.time.Duration;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * N1 in the editor: the writing panel opens over the note page, the typed instruction goes to the
 * copilot server (a MockWebServer named by sys.copilot_ws_host) and its streamed answer shows in
 * the panel's output, its markdown rendered.
 */
@RunWith(RobolectricTestRunner.class)
public class AiWriterPanelTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String phone = Environment.getExternalStorageDirectory().getAbsolutePath();
        // FileUtils keeps its own static phone path, so it is set to the shadow storage directory
        // for which the stats are registered.
        ReflectionHelpers.setStaticField(FileUtils.class, "phonePath", phone);
        // Registers 1,000,000 blocks, with 500,000 free and 500,000 available, at that path, so a
        // free-space check finds room.
        ShadowStatFs.registerStats(phone, 1_000_000, 500_000, 500_000);
        server = new MockWebServer();
        server.start();
        SystemProperties.set("sys.copilot_ws_host", "ws://" + server.getHostName() + ":" + server.getPort());
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() throws Exception {
        // The panel manager outlives a test, so it is sent ON_DESTROY, with no owner, at the end
        // of every test.
        PanelManager.getInstance().onStateChanged(null, androidx.lifecycle.Lifecycle.Event.ON_DESTROY);
        chat.AiChatManager.Holder.INSTANCE.getGptKit().unregisterListener();
        server.shutdown();
        SystemProperties.set("sys.copilot_ws_host", "");
    }

    @Test
    public void aStreamedAnswerShowsInThePanel() throws Exception {
        // One frame per request, under its request id and with the end flag: "Answer to", the
        // instruction, then **done** in markdown, so the panel must render the bold text.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    String requestId = new JSONObject(text).optString("request_id");
                    String instruction = new JSONObject(text).getJSONObject("data").getString("text");
                    webSocket.send("{\"main_type\":\"data\",\"subs_type\":\"writing\",\"request_id\":\"" + requestId
                            + "\",\"data\":{\"text\":\"Answer to " + instruction + ": **done**.\"},\"multi_task_end\":true}");
                } catch (Exception e) {
                    webSocket.close(1011, e.getMessage());
                }
            }
        }));
        NotesBaseApplication app = NotesBaseApplication.getInstance();
        BBKAccountManager.getInstance(app).accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        app.initAccountManager();

        EditNote editor = Robolectric.buildActivity(EditNote.class).setup().get();
        // The writer manager is built and added as a lifecycle observer of the editor before any
        // panel is shown.
        editor.getLifecycle().addObserver(new AIWriterManager.Builder(app).build());
        // Sets the output view's height bounds to 40–300 dp. The upload test later checks that the
        // output fits inside its scroll view.
        PanelTheme theme = PanelTheme.builder(editor)
                .maxHeightInOutputView(TypedValue.COMPLEX_UNIT_DIP, 300)
                .minHeightInOutputView(TypedValue.COMPLEX_UNIT_DIP, 40)
                .build();
        CmdPanel panel = PanelManager.getInstance().showCmdPanel(editor, theme);
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects state 1 before any send and waits for state 4 after it.
        assertEquals(1, panel.getPanelState());

        // The instruction goes out as typed, so the answer is "Answer to polish: hello ther:
        // **done**.", which shows without the asterisks.
        panel.inputBox.setText("polish: hello ther");
        panel.sendButton.performClick();
        // Up to 200 rounds of a 20 ms sleep plus 100 ms of looper time, stopping at state 4.
        for (int i = 0; i < 200 && panel.getPanelState() != 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(4, panel.getPanelState());
        // The answer's markdown is rendered: the strong run shows without its asterisks.
        assertEquals("Answer to polish: hello ther: done.", panel.getResultStr().trim());
    }

    @Test
    public void aRecommendedCommandOfType102IsTaken() {
        NotesBaseApplication app = NotesBaseApplication.getInstance();
        BBKAccountManager.getInstance(app).accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        app.initAccountManager();
        EditNote editor = Robolectric.buildActivity(EditNote.class).setup().get();
        CmdPanel panel = (CmdPanel) android.view.LayoutInflater.from(editor).inflate(R.layout.ai_cmd_panel, null, false);
        // Gson builds the item from JSON with a title, type 102 and a first intention of chat.
        model.RecommendItem item = new com.google.gson.Gson().fromJson("{\"title\":\"Ask more\",\"type\":102,"
                + "\"intention\":{\"first_intention\":\"chat\"}}", model.RecommendItem.class);

        // Calls the listener directly, with the send button as the view. The test passes if the
        // panel's title becomes the item's title.
        panel.recommendCmdClickListener.onRecommendClick(item, panel.sendButton);
        assertEquals("Ask more", panel.getTitleTextView().getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDocumentIsUploadedAndItsSummaryShows() throws Exception {
        MockWebServer uploads = new MockWebServer();
        // The upload server returns code 0 with session id s-42. The summary server echoes the
        // request's sid, so the result "Summary of s-42" shows that the session was passed on.
        uploads.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"file_id\":\"f-1\",\"sid\":\"s-42\",\"trace_id\":\"t\"}}"));
        uploads.start();
        // The regex strips one trailing slash from the base URL before it is set as the HTTPS
        // host.
        SystemProperties.set("sys.copilot_https_host", uploads.url("/").toString().replaceAll("/$", ""));
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JSONObject request = new JSONObject(text);
                    webSocket.send("{\"main_type\":\"data\",\"subs_type\":\"doc_summary\",\"request_id\":\""
                            + request.optString("request_id") + "\",\"data\":{\"text\":\"Summary of "
                            + request.optString("sid") + "\"},\"multi_task_end\":true}");
                } catch (Exception e) {
                    webSocket.close(1011, e.getMessage());
                }
            }
        }));
        // A small text file in the cache directory, whose content must appear in the uploaded
        // request body.
        java.io.File doc = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        java.nio.file.Files.write(doc.toPath(), "minutes of the meeting".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        NotesBaseApplication app = NotesBaseApplication.getInstance();
        BBKAccountManager.getInstance(app).accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        app.initAccountManager();

        EditNote editor = Robolectric.buildActivity(EditNote.class).setup().get();
        editor.getLifecycle().addObserver(new AIWriterManager.Builder(app).build());
        PanelTheme theme = PanelTheme.builder(editor)
                .maxHeightInOutputView(TypedValue.COMPLEX_UNIT_DIP, 300)
                .minHeightInOutputView(TypedValue.COMPLEX_UNIT_DIP, 40)
                .build();
        // Showing the summary panel with the file's path starts the upload and the summary with no
        // send tap.
        com.vivo.aiwriter.panel.SummaryPanel panel = PanelManager.getInstance().showSummaryPanel(editor, theme, doc.getAbsolutePath());
        for (int i = 0; i < 200 && panel.getPanelState() != 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // takeRequest returns the first request the upload server received, and its body must
        // contain the file's text.
        assertTrue(uploads.takeRequest().getBody().readUtf8().contains("minutes of the meeting"));
        assertEquals(4, panel.getPanelState());
        // The summary asked for is the uploaded document's session.
        assertEquals("Summary of s-42", panel.getResultStr().trim());
        // It shows in the panel, and the input box under it has room for its line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(panel.outputView.isShown());
        // Alpha must be exactly 1, with tolerance 0, after the one-second idle.
        assertEquals(1f, panel.outputView.getAlpha(), 0f);
        assertTrue(panel.outputScrollView.getHeight() >= panel.outputView.getResultView().getHeight());
        // The input box must be at least one line tall plus its top and bottom compound padding.
        assertTrue(panel.inputBox.getHeight() >= panel.inputBox.getLineHeight()
                + panel.inputBox.getCompoundPaddingTop() + panel.inputBox.getCompoundPaddingBottom());
        uploads.shutdown();
        SystemProperties.set("sys.copilot_https_host", "");
        doc.delete();
    }
}

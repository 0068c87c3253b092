/*
 * Runs the chat path end to end against a MockWebServer named through sys.copilot_ws_host. setUp
 * gives the active network the internet capability. The test signs an account in, initialises the
 * app's account manager, and sends a chat through GPTKit's websocket. The server answers with one
 * writing message marked multi_task_end and the request_id it received, and the listener records
 * results until onEnd opens the latch. The upgrade request is then checked for the account's token
 * header.
 */
package com.vivo.ai.gpt.kit.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemProperties;

import com.android.notes.NotesBaseApplication;
import com.evmerel.account.base.BBKAccountManager;
import com.vivo.ai.gpt.kit.core.GPTKit;
import com.vivo.ai.gpt.kit.core.IChatListener;
import com.vivo.ai.gpt.kit.websocket.bean.BaseRequestParams;
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseMessageExtents;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * N1 from the app's start: the signed-in app starts the kit with its account, an instruction goes
 * out over the kit's websocket with the account's token, and the copilot server's answer (a
 * MockWebServer named by sys.copilot_ws_host) reaches the chat listener up to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketToCloudImplTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        SystemProperties.set("sys.copilot_ws_host", "ws://" + server.getHostName() + ":" + server.getPort());
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's active network gets NET_CAPABILITY_INTERNET before any socket is opened.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The property is reset so that later tests do not connect to the stopped server.
        SystemProperties.set("sys.copilot_ws_host", "");
    }

    @Test
    public void anInstructionIsAnsweredOverTheSignedInKit() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    // The reply reuses the request_id read from the sent JSON, so it belongs to
                    // the same chat.
                    String requestId = new JSONObject(text).optString("request_id");
                    // multi_task_end true in this single message is what the test waits for as
                    // onEnd.
                    webSocket.send("{\"main_type\":\"data\",\"subs_type\":\"writing\",\"request_id\":\"" + requestId
                            + "\",\"data\":{\"text\":\"Hello there.\"},\"multi_task_end\":true}");
                } catch (Exception e) {
                    // Text that is not JSON closes the socket with code 1011, so the test ends by
                    // the latch timeout instead of waiting forever.
                    webSocket.close(1011, e.getMessage());
                }
            }
        }));
        NotesBaseApplication app = NotesBaseApplication.getInstance();
        // The sign-in comes before initAccountManager, so the manager starts with an account and
        // its token.
        BBKAccountManager.getInstance(app).accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        app.initAccountManager();

        // Callbacks arrive on the socket's thread while the test thread reads, so a copy-on-write
        // list is used.
        List<String> results = new CopyOnWriteArrayList<>();
        CountDownLatch ended = new CountDownLatch(1);
        IWebSocket kit = GPTKit.getWebSocket();
        kit.registerListener(new IChatListener() {
            @Override
            public void onChatResult(String resultJson) {
                results.add(resultJson);
            }

            @Override
            public void onEnd() {
                ended.countDown();
            }
        });
        BaseMessageExtents instruction = new BaseMessageExtents();
        instruction.setText("polish: hello ther");
        // The instruction text goes in as data, and req-1 is set as the request id.
        BaseRequestParams params = new BaseRequestParams();
        params.setRequestId("req-1");
        params.setData(instruction);
        // sendChat runs without an open socket, and the connect happens as part of sending.
        kit.sendChat(params);

        assertTrue(ended.await(10, TimeUnit.SECONDS));
        // The result is the raw message JSON, and its data.text must equal the server's text.
        assertEquals("Hello there.", new JSONObject(results.get(0)).getJSONObject("data").getString("text"));
        RecordedRequest upgrade = server.takeRequest();
        // The token header on the upgrade must equal the signed-in account's token.
        assertEquals(BBKAccountManager.getInstance(app).getvivoToken(), upgrade.getHeader("vivoToken"));
        // A non-empty length shows that a real token was sent, not a blank header.
        assertTrue(upgrade.getHeader("vivoToken").length() > 0);
        // The listener is removed so that it does not hear later tests through the static kit.
        kit.unregisterListener();
    }
}

/*
 * Starts a MockWebServer that upgrades to a WebSocket and sends each text back with an answer:
 * prefix, names it through sys.copilot_ws_host, and creates a handler from OkWebSocket. Each test
 * sends right after creation, or right after resetConnect, without waiting for the socket to open,
 * and then waits on a latch for the echoed reply. So the message has to be held until the
 * connection is up. cancel closes the socket at the end of each test.
 */
package com.vivo.ai.gpt.kit.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.vivo.ai.gpt.kit.core.KitContext;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kit's WebSocket to the copilot server (a MockWebServer named by sys.copilot_ws_host): a
 * message sent before the socket is up is queued, sent once it connects, and the server's answer
 * comes back to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class OkWebSocketTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The property holds only the ws scheme, host and port, and the upgrade check later
        // expects the /smartjovi/ws/sync path.
        SystemProperties.set("sys.copilot_ws_host", "ws://" + server.getHostName() + ":" + server.getPort());
        KitContext.INSTANCE.setApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The property is reset after shutdown so that later tests do not reach this server.
        SystemProperties.set("sys.copilot_ws_host", "");
    }

    @Test
    public void aQueuedMessageIsSentOnConnectAndAnswered() throws Exception {
        // Each message the server gets is sent back with the answer: prefix, so the reply proves
        // the message was delivered.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send("answer:" + text);
            }
        }));
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<String> answer = new AtomicReference<>();
        WebSocketHandler socket = OkWebSocket.Companion.create();
        // Only the text callback is given, and the two other listeners are null.
        socket.setWebSocketListener(null, text -> {
            answer.set(text);
            answered.countDown();
            return Unit.INSTANCE;
        }, null);

        // This send comes before any connect is awaited, so it exercises the queue.
        socket.sendMessage("{\"type\":\"chat\",\"text\":\"polish\"}");

        // The reply arrives on OkHttp's thread, and the test waits up to ten seconds for it.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals("answer:{\"type\":\"chat\",\"text\":\"polish\"}", answer.get());
        // Once the reply has come back, the handler is expected to report itself available.
        assertTrue(socket.isAvailable());
        // The first recorded request is the upgrade itself, so its path can be checked.
        RecordedRequest upgrade = server.takeRequest();
        assertEquals("/smartjovi/ws/sync", upgrade.getRequestUrl().encodedPath());
        // cancel closes the socket so that it does not outlive the server shutdown in tearDown.
        socket.cancel();
    }

    @Test
    public void aMessageSentWhileAResetConnectIsUnderWayIsSent() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send("answer:" + text);
            }
        }));
        CountDownLatch answered = new CountDownLatch(1);
        WebSocketHandler socket = OkWebSocket.Companion.create();
        socket.setWebSocketListener(null, text -> {
            answered.countDown();
            return Unit.INSTANCE;
        }, null);

        // resetConnect starts a new connect, and the send that follows is made while that connect
        // is still under way.
        socket.resetConnect();
        socket.sendMessage("hello");

        // The echoed reply shows that the message was neither dropped nor lost during the reset.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        socket.cancel();
    }
}

/*
 * Starts a MockWebServer, names it as the host through a system property, sets the kit's app
 * context, and initialises OkHttpSse with an app id, a key and a token. A question is then sent,
 * and a latch-backed recorder waits for the listener's callbacks. One test scripts a three-event
 * text/event-stream answer and checks each event and the recorded POST. The other answers 503 and
 * checks the error. tearDown resets the property so that later tests do not use the stopped
 * server.
 */
package com.vivo.ai.gpt.kit.sse.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import org.robolectric.RuntimeEnvironment;

import com.vivo.ai.gpt.kit.core.KitContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * N1 at the kit: an instruction is posted as an SSE question to the copilot host (here a
 * MockWebServer named by sys.copilot_https_host) and the streamed answer reaches the listener
 * event by event.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpSseTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The full base URL from server.url("/") is stored, trailing slash included.
        SystemProperties.set("sys.copilot_https_host", server.url("/").toString());
        KitContext.INSTANCE.setApp(RuntimeEnvironment.getApplication());
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "notes");
        params.put("appKey", "secret");
        params.put("vivoToken", "token-1");
        // init runs after the property and the context are set, and send is only called after
        // init.
        OkHttpSse.INSTANCE.init(params);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The property is reset so that no later test reaches this server once it has been shut
        // down.
        SystemProperties.set("sys.copilot_https_host", "");
    }

    @Test
    public void streamsEveryEventOfTheAnswer() throws Exception {
        // Three SSE events, each ended by a blank line: two data-only events and one named end.
        server.enqueue(new MockResponse()
                .setHeader("Content-Type", "text/event-stream")
                .setBody("data: {\"text\":\"Hel\"}\n\n"
                        + "data: {\"text\":\"lo\"}\n\n"
                        + "event: end\ndata: {}\n\n"));
        // Count 3 matches the three scripted events, so the latch opens only after all of them
        // arrive.
        Recorder recorder = new Recorder(3);
        GptKitQuestion question = new GptKitQuestion();
        // setData carries the instruction text, and the request body is expected to hold the
        // question's request_id.
        question.setData("polish: helo");

        OkHttpSse.INSTANCE.send(question, recorder);

        // The callbacks come from OkHttp's threads, so the test waits on the latch with a
        // ten-second limit.
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        // An event with no event field arrives as type message, the SSE default type.
        assertEquals("message:{\"text\":\"Hel\"}", recorder.events.get(0));
        assertEquals("message:{\"text\":\"lo\"}", recorder.events.get(1));
        // The event: end line sets the type, so the empty data {} arrives as end.
        assertEquals("end:{}", recorder.events.get(2));

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The question is posted to /common/sse_chat on the named host.
        assertEquals("/common/sse_chat", request.getRequestUrl().encodedPath());
        // The token given to init goes out in this request header.
        assertEquals("token-1", request.getHeader("vivo-token"));
        // Only the presence of the signature header is checked, since its value depends on the
        // request.
        assertTrue(request.getHeader("X-AI-GATEWAY-SIGNATURE") != null);
        // The body carries the question's own request_id, so the id sent and the id later reported
        // are the same.
        assertTrue(request.getBody().readUtf8().contains("\"request_id\":\"" + question.getRequest_id() + "\""));
    }

    @Test
    public void aServerErrorEndsTheStreamWithItsCode() throws Exception {
        // A 503 with no body must be reported through onChatError, not as a result.
        server.enqueue(new MockResponse().setResponseCode(503));
        // Count 1, because a single error callback ends this stream.
        Recorder recorder = new Recorder(1);
        GptKitQuestion question = new GptKitQuestion();

        OkHttpSse.INSTANCE.send(question, recorder);

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        // The error carries the HTTP status and the request id of the question that failed.
        assertEquals("error:503:" + question.getRequest_id(), recorder.events.get(0));
    }

    private static class Recorder implements ISseListener {
        final List<String> events = new ArrayList<>();
        /**
         * Either callback counts the latch down, so a test waits for results and errors alike.
         */
        final CountDownLatch done;

        Recorder(int count) {
            done = new CountDownLatch(count);
        }

        @Override
        public void onChatResult(String type, String data) {
            events.add(type + ":" + data);
            done.countDown();
        }

        @Override
        public void onChatError(int code, String message, String requestId, Map<String, String> extra) {
            events.add("error:" + code + ":" + requestId);
            done.countDown();
        }
    }
}

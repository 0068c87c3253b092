/*
 * Drives FormulaRequestHelper against a local MockWebServer whose URL is handed over through a
 * system property in setUp and cleared in tearDown. Each test builds one equation with equation(),
 * sends it with requestSingleEquation or requestMultipleEquation, then lets awaitCallback pump the
 * main looper until the shared callback has stored either a result or a list of failed ids. Those
 * two fields are the only outcome the assertions read. One test calls
 * NetworkErrorType.resolveFromThrowable directly without a server.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.engine.draw.CanvasInfo;
import com.vivo.penengine.engine.draw.smart.formula.entity.Equation;
import com.vivo.penengine.engine.draw.smart.formula.entity.NetworkErrorType;
import com.vivo.penengine.engine.draw.smart.formula.network.EquationResult;
import com.vivo.penengine.engine.draw.smart.formula.network.RetrofitHelper;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * A written formula is sent to the formula server (a MockWebServer here) and its result comes
 * back to the smart-ink callback.
 */
@RunWith(RobolectricTestRunner.class)
public class FormulaRequestHelperTest {
    /**
     * Created and started fresh for every test; the unreachable-server test swaps it for a new
     * unstarted instance before tearDown shuts it down.
     */
    private MockWebServer server;
    /**
     * Set only by onRequestSuccess, as failedIds is only by onRequestFailure; JUnit makes a new
     * instance per test, so both start null.
     */
    private EquationResult result;
    private List<Long> failedIds;

    private final FormulaRequestHelper.OnRequestCallback callback = new FormulaRequestHelper.OnRequestCallback() {
        @Override
        public void onRequestFailure(@NotNull List<Long> ids, @NotNull NetworkErrorType errorType) {
            failedIds = ids;
        }

        @Override
        public void onRequestSuccess(@NotNull EquationResult equationResult) {
            result = equationResult;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Set before any helper is built in the tests, pointing RetrofitHelper at this server's
        // root URL.
        System.setProperty(RetrofitHelper.SERVER_URL_PROPERTY, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that a later test does not pick up the URL of a server that is shut down.
        System.clearProperty(RetrofitHelper.SERVER_URL_PROPERTY);
        server.shutdown();
    }

    /**
     * Builds a one-stroke equation from x,y pairs; the stroke id is ten times the equation id, so
     * equation 7 has stroke 70 and an assertion on List.of(7L) shows a failure carries the
     * equation id. An odd number of floats throws on xy[i + 1].
     */
    private static Equation equation(long id, float... xy) {
        Stroke stroke = new Stroke();
        stroke.setId(id * 10);
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new Point(xy[i], xy[i + 1]));
        }
        stroke.setPoints(points);
        stroke.setPen(new Pen(1));
        Equation equation = new Equation();
        equation.setId(id);
        equation.setBound(new RectF(10, 10, 200, 60));
        equation.getStrokes().add(stroke);
        return equation;
    }

    /**
     * Polls at most 100 times with 50 ms sleeps, about five seconds, idling the main looper each
     * round so a callback posted there runs; on timeout it returns quietly and leaves the
     * following assertions to fail.
     */
    private void awaitCallback() throws InterruptedException {
        for (int i = 0; i < 100 && result == null && failedIds == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void formulaIsSentToTheServerAndItsResultReturns() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":1,\"timestamp\":" + System.currentTimeMillis()
                + ",\"data\":[{\"id\":\"5\",\"parse_result\":\"1+2=\",\"calculate_result\":\"3\",\"confidence\":0.95}]}"));
        FormulaRequestHelper helper = new FormulaRequestHelper(RuntimeEnvironment.getApplication(),
                callback, new CanvasInfo());

        helper.requestSingleEquation(equation(5, 12.7f, 20f, 40f, 45.2f), new LinkedHashSet<>());

        // takeRequest returns null after ten seconds without a request, which the next assertion
        // turns into a failure.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/get_res", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"id\":\"5\""));
        // The points 12.7,20 and 40,45.2 arrive as 12,20 and 40,45: coordinates are sent as whole
        // numbers with the fraction dropped, not rounded up.
        assertTrue(body, body.contains("\"stroke\":[[{\"x\":12,\"y\":20},{\"x\":40,\"y\":45}]]"));
        awaitCallback();
        assertNotNull(result);
        assertEquals("3", result.getData().get(0).getCalculateResult());
        // The server gave no has_result, so it is derived from the confidence (above 0.9).
        assertEquals(1, result.getData().get(0).getHasResult());
    }

    @Test
    public void anHttpErrorReportsTheEquationAsFailed() throws Exception {
        // the client tries five times in all
        for (int i = 0; i < 5; i++) {
            // One 500 per attempt, so every attempt fails.
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        FormulaRequestHelper helper = new FormulaRequestHelper(RuntimeEnvironment.getApplication(),
                callback, new CanvasInfo());

        helper.requestSingleEquation(equation(7, 1f, 1f, 30f, 30f), new LinkedHashSet<>());

        awaitCallback();
        assertNull(result);
        // The failure list carries equation id 7, not its stroke id 70.
        assertEquals(List.of(7L), failedIds);
    }

    @Test
    public void anAnswerFlaggedNotSuccessReportsTheEquationAsFailed() throws Exception {
        // An HTTP 200 whose success field is 0 must still end in onRequestFailure.
        server.enqueue(new MockResponse().setBody("{\"success\":0,\"timestamp\":1,\"data\":[]}"));
        FormulaRequestHelper helper = new FormulaRequestHelper(RuntimeEnvironment.getApplication(),
                callback, new CanvasInfo());

        helper.requestSingleEquation(equation(3, 1f, 1f, 30f, 30f), new LinkedHashSet<>());

        awaitCallback();
        assertNull(result);
        assertEquals(List.of(3L), failedIds);
    }

    @Test
    public void unreachableServerReportsTheEquationAsFailed() throws Exception {
        String url = server.url("/").toString();
        // Shut down while its URL is kept, so the request goes to a port where nothing listens.
        server.shutdown();
        System.setProperty(RetrofitHelper.SERVER_URL_PROPERTY, url);
        FormulaRequestHelper helper = new FormulaRequestHelper(RuntimeEnvironment.getApplication(),
                callback, new CanvasInfo());

        helper.requestSingleEquation(equation(8, 1f, 1f, 30f, 30f), new LinkedHashSet<>());

        awaitCallback();
        assertNull(result);
        assertEquals(1, failedIds.size());
        assertEquals(8L, (long) failedIds.get(0));
        // A fresh, never-started server, so tearDown's shutdown call does not act on the one
        // already stopped.
        server = new MockWebServer();
    }

    @Test
    public void aDroppedFirstConnectionIsRetried() throws Exception {
        // The first attempt loses its connection at once; the second queued response is the good
        // one.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody("{\"success\":1,\"timestamp\":" + System.currentTimeMillis()
                + ",\"data\":[{\"id\":\"6\",\"parse_result\":\"1+2=\",\"calculate_result\":\"3\",\"confidence\":0.95}]}"));
        FormulaRequestHelper helper = new FormulaRequestHelper(RuntimeEnvironment.getApplication(),
                callback, new CanvasInfo());

        helper.requestSingleEquation(equation(6, 1f, 1f, 30f, 30f), new LinkedHashSet<>());

        awaitCallback();
        // No failure may be reported for the dropped attempt before the retry succeeds.
        assertNull(failedIds);
        assertEquals("3", result.getData().get(0).getCalculateResult());
    }

    @Test
    public void aTimeoutWhoseCauseHasNoMessageIsUnknown() {
        SocketTimeoutException timeout = new SocketTimeoutException();
        // new IOException() has a null message; the timeout is expected to resolve as UNKNOWN
        // rather than by its own type.
        timeout.initCause(new IOException());

        assertEquals(NetworkErrorType.UNKNOWN, NetworkErrorType.resolveFromThrowable(timeout));
    }

    @Test
    public void aBatchAnsweredFirstKeepsTheManualRequestAlive() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Requests are told apart by the id in their body: equation 9 is the manual
                // request, anything else is the batch of equation 4.
                String id = request.getBody().readUtf8().contains("\"id\":\"9\"") ? "9" : "4";
                // the manual request (9) is answered after the batch (4)
                Thread.sleep(id.equals("9") ? 1500 : 300);
                return new MockResponse().setBody("{\"success\":1,\"timestamp\":" + System.currentTimeMillis()
                        + ",\"data\":[{\"id\":\"" + id + "\",\"calculate_result\":\"3\",\"confidence\":0.95}]}");
            }
        });
        FormulaRequestHelper helper = new FormulaRequestHelper(RuntimeEnvironment.getApplication(),
                callback, new CanvasInfo());

        // The batch is sent before the manual request and answered first, yet the helper must
        // still deliver the later answer for 9.
        helper.requestMultipleEquation(List.of(equation(4, 1f, 1f, 30f, 30f)), new LinkedHashSet<>());
        helper.requestSingleEquation(equation(9, 1f, 1f, 30f, 30f), new LinkedHashSet<>());

        // Keeps waiting past the batch's result (id 4) for up to about five seconds, well over the
        // 1.5 s delay of the answer for 9.
        for (int i = 0; i < 100 && (result == null || !"9".equals(result.getData().get(0).getId())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("9", result.getData().get(0).getId());
    }
}

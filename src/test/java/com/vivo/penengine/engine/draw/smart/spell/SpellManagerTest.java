/*
 * Runs SpellManager.requestCheckSpell against a local MockWebServer and reads the outcome from the
 * list the callback last received. check() wraps the suspending call in runBlocking, so the
 * request and its result handling finish before the assertions run. Each stroke from stroke() is a
 * two-point line, and the server replies tie words to strokes through the stroke ids in
 * trace_list.
 */
package com.vivo.penengine.engine.draw.smart.spell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.engine.draw.CanvasInfo;
import com.vivo.penengine.engine.draw.smart.formula.network.RetrofitHelper;
import com.vivo.penengine.engine.draw.smart.spell.callback.OnSpellOperateCallback;
import com.vivo.penengine.engine.draw.smart.spell.entity.SpellCheckResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Written words are sent to the spell-check server (a MockWebServer here); a misspelt word comes
 * back as a result with its suggestions, tied to the strokes it was written with.
 */
@RunWith(RobolectricTestRunner.class)
public class SpellManagerTest {
    private MockWebServer server;
    /**
     * Stays null until onSpellCheckResultUpdate delivers a list; a failed check is recognised by
     * it still being null.
     */
    private List<SpellCheckResult> results;

    private final OnSpellOperateCallback callback = new OnSpellOperateCallback() {
        @Override
        public void onFirstCloseLoopSpellCheckResult() {
        }

        @Override
        public void onTipsNeedShow(int tipsType, RectF screenRect) {
        }

        @Override
        public boolean checkIfWordSupportBeautify(String word) {
            // Any word containing '#' counts as not writable, which is how "he#lo" is filtered out
            // of the suggestions below.
            return !word.contains("#");
        }

        @Override
        public void dismissSuggestWordPopup() {
        }

        @Override
        public void onSpellCheckResultUpdate(List<SpellCheckResult> list) {
            // Copied, so later changes to the list passed in do not alter what the test saw.
            results = new ArrayList<>(list);
        }

        @Override
        public Object checkIfAnyStrokeRemove(List<Long> needCheckIds, Continuation<? super Boolean> continuation) {
            // Returning a plain false completes this suspend function at once, without suspending.
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty(RetrofitHelper.SERVER_URL_PROPERTY, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(RetrofitHelper.SERVER_URL_PROPERTY);
        server.shutdown();
    }

    private static Stroke stroke(long id, float left, float right) {
        Stroke stroke = new Stroke();
        stroke.setId(id);
        // Two points, (left, 100) and (right, 130), so each stroke spans left to right
        // horizontally and 100 to 130 vertically.
        stroke.setPoints(new ArrayList<>(Arrays.asList(new Point(left, 100f), new Point(right, 130f))));
        stroke.setPen(new Pen(1));
        return stroke;
    }

    private void check(SpellManager manager, List<Stroke> strokes) throws Exception {
        // runBlocking holds the test thread until requestCheckSpell returns; "open-id" is what
        // later shows up in the openid cookie, and "req-1" equals the request_id the mock replies
        // carry.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                manager.requestCheckSpell(strokes, Collections.singletonList(1), System.currentTimeMillis(),
                        "open-id", "token", "req-1", continuation));
    }

    @Test
    public void misspeltWordComesBackWithItsSuggestions() throws Exception {
        // trace_list holds the ids of the strokes behind the word, ["1"] and ["2"], which come
        // back as stroke ids 1 and 2.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"desc\":\"ok\",\"request_id\":\"req-1\","
                + "\"trace_id\":\"t\",\"timestamp\":\"1\",\"vaid\":\"\",\"cost_time\":0.2,\"data\":{"
                + "\"input_query\":\"helo\",\"output_query_list\":[\"hello\"],\"is_eng\":true,\"trace_result\":["
                + "{\"old_word\":\"helo\",\"bus_id\":1,\"new_word_list\":[\"hello\",\"helo\",\"he#lo\",\" help \"],"
                + "\"bus_id_list\":[1],\"trace_list\":[[\"1\"],[\"2\"]]}]}}"));
        SpellManager manager = new SpellManager(RuntimeEnvironment.getApplication(), new CanvasInfo(), callback);
        List<Stroke> strokes = Arrays.asList(stroke(1, 10f, 40f), stroke(2, 50f, 80f));

        check(manager, strokes);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/handnotes/handnotes", request.getPath());
        assertTrue(request.getHeader("cookie").contains("openid=open-id"));
        String body = request.getBody().readUtf8();
        // The first stroke's two points, sent with integer coordinates.
        assertTrue(body, body.contains("\"coordinate\":[{\"x\":10,\"y\":100},{\"x\":40,\"y\":130}]"));
        assertNotNull(results);
        assertEquals(1, results.size());
        SpellCheckResult result = results.get(0);
        assertEquals("helo", result.getActiveOriginWord());
        // The original word, a word that cannot be written and blanks around a word are dropped.
        assertEquals(Arrays.asList("hello", "help"), result.getActiveCandidateWordList());
        assertEquals(Arrays.asList(1L, 2L), result.getActiveOriginStrokeIdList());
    }

    @Test
    public void strokeWrittenOverALaterSuggestionRemovesIt() throws Exception {
        // Two misspelt words: "ab" over strokes 1 and 2 (x 10 to 80) and "cd" over strokes 3 and 4
        // (x 300 to 370).
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"desc\":\"ok\",\"request_id\":\"req-1\","
                + "\"trace_id\":\"t\",\"timestamp\":\"1\",\"vaid\":\"\",\"cost_time\":0.2,\"data\":{"
                + "\"input_query\":\"ab cd\",\"output_query_list\":[],\"is_eng\":false,\"trace_result\":["
                + "{\"old_word\":\"ab\",\"bus_id\":2,\"new_word_list\":[\"xy\"],\"bus_id_list\":[2],\"trace_list\":[[\"1\"],[\"2\"]]},"
                + "{\"old_word\":\"cd\",\"bus_id\":2,\"new_word_list\":[\"uv\"],\"bus_id_list\":[2],\"trace_list\":[[\"3\"],[\"4\"]]}]}}"));
        SpellManager manager = new SpellManager(RuntimeEnvironment.getApplication(), new CanvasInfo(), callback);
        check(manager, Arrays.asList(stroke(1, 10f, 40f), stroke(2, 50f, 80f), stroke(3, 300f, 330f), stroke(4, 340f, 370f)));
        assertEquals(2, results.size());

        // The new stroke lies right of "cd" only; the first suggestion, "ab", does not meet it.
        manager.processStrokeAddEffect(new RectF(380f, 100f, 400f, 130f));

        // Checked right after the call without waiting, so the updated list reaches the callback
        // within processStrokeAddEffect.
        assertEquals(1, results.size());
        assertEquals("ab", results.get(0).getActiveOriginWord());
    }

    @Test
    public void failedCheckLeavesNoResult() throws Exception {
        // A non-zero code with null data: the request is made but no result list is delivered.
        server.enqueue(new MockResponse().setBody("{\"code\":500,\"desc\":\"busy\",\"request_id\":\"req-1\","
                + "\"trace_id\":\"t\",\"timestamp\":\"1\",\"vaid\":\"\",\"cost_time\":0.1,\"data\":null}"));
        SpellManager manager = new SpellManager(RuntimeEnvironment.getApplication(), new CanvasInfo(), callback);

        check(manager, Collections.singletonList(stroke(1, 10f, 40f)));

        // Confirms the server was asked, so the null result comes from the reply and not from a
        // request never sent.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertNull(results);
    }
}

/*
 * Feeds ChatFlowSplice JSON chunks marked as paced writing answers, advances the main looper by
 * one second, and checks that each output's data.text is one piece of the chunk's text. A second
 * chat after stopInputProcessing must still be replayed, and a surrogate pair must come out as one
 * piece.
 */
package com.vivo.ai.gpt.kit.core.flow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A paced answer chunk (stream_interval) of a writing answer is replayed one character at a time,
 * and stopping a chat (the panel unregistering) does not stop the next chat's replay.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFlowSpliceTest {

    @Test
    public void pacedChunksAreReplayedCharacterByCharacterAcrossChats() throws Exception {
        List<String> texts = new ArrayList<>();
        // The callback parses each output and keeps only data.text, so the asserts compare the
        // pieces in the order they arrived.
        ChatFlowSplice splice = new ChatFlowSplice((output, isLast) -> {
            try {
                texts.add(new JSONObject(output).getJSONObject("data").optString("text"));
            } catch (JSONException e) {
                // Output that fails to parse fails the test instead of being skipped.
                throw new AssertionError(e);
            }
            // The callback is a Kotlin function type returning Unit, so Java has to return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });

        splice.processInput(chunk("Hi!"));
        // The replay is posted to the main looper, so idling for one second runs the queued steps
        // before the assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("H", "i", "!"), texts);

        // This stops the first chat before the second one starts, which is the order used when the
        // panel stops a chat.
        splice.stopInputProcessing();
        // Clearing the list leaves only the second chat's pieces to compare.
        texts.clear();
        splice.processInput(chunk("Ok"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("O", "k"), texts);
    }

    @Test
    public void anEmojiIsReplayedWhole() throws Exception {
        List<String> texts = new ArrayList<>();
        ChatFlowSplice splice = new ChatFlowSplice((output, isLast) -> {
            try {
                texts.add(new JSONObject(output).getJSONObject("data").optString("text"));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            return Unit.INSTANCE;
        });

        splice.processInput(chunk("a\uD83D\uDE00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two outputs, not three: the two UTF-16 chars of one code point stay together.
        assertEquals(List.of("a", "\uD83D\uDE00"), texts);
    }

    private static String chunk(String text) throws Exception {
        // main_type data, subs_type writing and a stream_interval mark the chunk as a paced
        // writing answer.
        return new JSONObject().put("main_type", "data").put("subs_type", "writing").put("stream_interval", 30)
                .put("data", new JSONObject().put("text", text)).toString();
    }
}

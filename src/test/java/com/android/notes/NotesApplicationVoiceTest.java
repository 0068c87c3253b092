/*
 * Sends JSON voice commands to the application's handleCommand and checks which activity, if any,
 * it starts. Every test goes through command, which returns the next started intent, or null when
 * nothing started. A create command must reach EditWidget with operation 6 and the spoken content,
 * a search command must reach Notes with the keyword, and a command with no intent key or
 * unparseable text must start nothing.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K4: the voice assistant's commands reach the application and open the editor or the search. */
@RunWith(RobolectricTestRunner.class)
public class NotesApplicationVoiceTest {

    private Intent command(String json) {
        NotesApplication app = (NotesApplication) RuntimeEnvironment.getApplication();
        // Clearing first keeps an activity started by an earlier call from being read as this
        // one's result; the last test calls this helper twice in a row.
        shadowOf(app).clearNextStartedActivities();
        app.handleCommand(json);
        // Moving the clock 300 ms, rather than just idling, also runs any message the application
        // posts with a delay of up to that long before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void createNoteOpensTheEditorWithTheSpokenContent() {
        Intent intent = command("{\"intent\":\"notes.create_note\",\"payload\":{\"content\":\"call mum\"}}");

        assertNotNull(intent);
        assertEquals(EditWidget.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("operation", -1));
        assertEquals("call mum", intent.getStringExtra("voice_create_content"));
    }

    @Test
    public void searchNoteOpensTheListWithTheKeyword() {
        Intent intent = command("{\"intent\":\"notes.search_note\",\"payload\":{\"keyword\":\"milk\"}}");

        assertNotNull(intent);
        assertEquals(Notes.class.getName(), intent.getComponent().getClassName());
        assertEquals("milk", intent.getStringExtra("voice_search_content"));
    }

    @Test
    public void aCommandWithoutIntentOrWithBadJsonStartsNothing() {
        assertNull(command("{\"payload\":{\"content\":\"x\"}}"));
        assertNull(command("not json"));
    }
}

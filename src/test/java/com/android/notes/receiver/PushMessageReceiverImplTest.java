/*
 * Feeds notification clicks to PushMessageReceiverImpl and uses Robolectric's record of started
 * activities to see what each click launched. The skip content of a message is a JSON array whose
 * object holds version, msgType, className and packageName. Version 1 with msgType 1 opens the
 * named class with the add-note action. Version 2, msgType 3 and text that is not JSON start
 * nothing.
 */
package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.notes.noteseditor.EditorActions;
import com.vivo.push.model.UPSNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M5: tapping an operations push opens the component its JSON names; other message types open nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverImplTest {

    /**
     * Only the skip content varies between messages; the id 7, title and content are fixed.
     */
    private static UPSNotificationMessage message(String skipContent) {
        return new UPSNotificationMessage(7L, "title", "content", skipContent, null);
    }

    @Test
    public void clickOpensTheNamedEditorForANewNote() {
        Application app = RuntimeEnvironment.getApplication();
        new PushMessageReceiverImpl().onNotificationMessageClicked(app, message(
                "[{\"version\":1,\"msgType\":1,\"className\":\"com.android.notes.EditWidget\",\"packageName\":\"com.android.notes\"}]"));

        // getNextStartedActivity removes and returns the oldest launched intent, or null when none
        // was started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.notes.EditWidget", started.getComponent().getClassName());
        assertEquals(EditorActions.actionAdd, started.getAction());
    }

    @Test
    public void otherVersionsOrTypesOpenNothing() {
        Application app = RuntimeEnvironment.getApplication();
        PushMessageReceiverImpl receiver = new PushMessageReceiverImpl();
        receiver.onNotificationMessageClicked(app, message(
                "[{\"version\":2,\"msgType\":1,\"className\":\"com.android.notes.Notes\",\"packageName\":\"com.android.notes\"}]"));
        receiver.onNotificationMessageClicked(app, message(
                "[{\"version\":1,\"msgType\":3,\"className\":\"com.android.notes.Notes\",\"packageName\":\"com.android.notes\"}]"));
        // Malformed JSON has to be handled inside the receiver; an exception thrown here would
        // fail the test.
        receiver.onNotificationMessageClicked(app, message("not json"));
        // All three clicks went to the same application, so one null here shows that none of them
        // launched anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

/*
 * Talks to the launcher card service through its Messenger, the way a bound client would. send
 * builds the service and sends one message with a sign string in its data and a reply Messenger on
 * the main looper, then waits for an answer. The tests check three cases: a refresh reply carrying
 * a note's text, an answer to request 9 before any refresh, and no reply for a wrong sign.
 */
package com.android.notes.notesbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I7: the launcher card binds the service and gets the latest note's text. */
@RunWith(RobolectricTestRunner.class)
public class HiboardServiceTest {

    private Message send(int what, String sign) throws Exception {
        // A fresh service for each call, so no state carries over between sends.
        HiboardService service = Robolectric.buildService(HiboardService.class).create().get();
        Messenger messenger = new Messenger(service.onBind(new Intent()));
        // A one-element array lets the handler hand the reply out; it stays null if nothing
        // answers.
        Message[] reply = {null};
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString("vivo_sign", sign);
        msg.setData(data);
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Copied because the looper recycles the incoming Message once handleMessage
                // returns.
                reply[0] = Message.obtain(m);
            }
        });
        messenger.send(msg);
        // Runs up to 100 rounds of idling plus a 20 ms sleep, about two seconds, then returns null
        // on timeout. The wrong-sign test relies on that null.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reply[0];
    }

    @Test
    public void refreshAnswersWithTheCardNotesText() throws Exception {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.NOTE_TITLE, "");
        values.put(VivoNotesContract.Note.CONTENT, "buy milk");
        values.put(VivoNotesContract.Note.NEW_CONTENT, "buy milk");
        // The row has an empty title, the same text in both content columns, IS_DEFAULT 3 and the
        // current time in curtimemillis.
        values.put(VivoNotesContract.Note.IS_DEFAULT, 3);
        values.put("curtimemillis", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.CONTENT_URI, values);

        // Request 1 carries the app's own sign string from its resources.
        Message reply = send(1, RuntimeEnvironment.getApplication().getString(R.string.config_vivo_certy));

        assertNotNull(reply);
        assertEquals(6, reply.what);
        assertEquals("buy milk", reply.getData().getString("sketch_text"));
    }

    @Test
    public void aCheckToggleBeforeAnyRefreshIsAnswered() throws Exception {
        assertNotNull(send(9, RuntimeEnvironment.getApplication().getString(R.string.config_vivo_certy)));
    }

    @Test
    public void aCallerWithoutTheSignIsIgnored() throws Exception {
        // A wrong sign gets no reply at all, so send times out and returns null.
        assertEquals(null, send(1, "forged"));
    }
}

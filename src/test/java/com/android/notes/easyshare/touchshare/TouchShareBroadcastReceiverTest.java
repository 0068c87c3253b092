/*
 * Sends the share broadcast with a list of text file URIs, then waits on the processor's static
 * inProgress flag, or on the notification manager, until the work ends. The first test registers
 * readable content for its URI and finds the saved note in the provider. The second gives a URI
 * with nothing registered and expects no notification to remain.
 */
package com.android.notes.easyshare.touchshare;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * J6: an iPhone note arrives by touch share as a text file URI; the receiver builds a note from it
 * (first line as title) and saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchShareBroadcastReceiverTest {

    @Test
    public void aSharedTextFileBecomesANote() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri text = Uri.parse("content://com.vivo.easyshare.test/note.txt");
        // The shadow resolver returns this stream when the URI is opened; its first line is
        // expected as the title and the rest in the body.
        shadowOf(context.getContentResolver()).registerInputStream(text,
                new ByteArrayInputStream("Trip\npassport, tickets".getBytes(StandardCharsets.UTF_8)));
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(text);

        // setPackage limits the broadcast to this app's own receivers; from and text_uri are the
        // extras sent with it.
        context.sendBroadcast(new Intent("com.vivo.share.apple_note_share")
                .setPackage(context.getPackageName())
                .putExtra("from", 1)
                .putParcelableArrayListExtra("text_uri", uris));
        // Delivers the broadcast; the processing may then go on off the main thread.
        shadowOf(getMainLooper()).idle();
        // Up to 50 rounds of 100 ms, about five seconds, idling the main looper between sleeps
        // until the processor clears inProgress.
        for (int i = 0; i < 50 && TouchShareProcessor.inProgress; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }

        assertFalse(TouchShareProcessor.inProgress);
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[] {"note_title"}, "content LIKE ?", new String[] {"%passport, tickets%"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Trip", cursor.getString(0));
        }
    }

    @Test
    public void aShareWhoseFileCannotBeCopiedShowsNoSavedNote() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Uri> uris = new ArrayList<>();
        // No stream is registered for this URI, so reading it cannot give any note text.
        uris.add(Uri.parse("content://com.vivo.easyshare.test/unreadable.txt"));
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

        context.sendBroadcast(new Intent("com.vivo.share.apple_note_share")
                .setPackage(context.getPackageName())
                .putExtra("from", 1)
                .putParcelableArrayListExtra("text_uri", uris));
        shadowOf(getMainLooper()).idle();
        // Waits up to five seconds while the first notification is still marked ongoing; the loop
        // also ends as soon as no notification is left.
        for (int i = 0; i < 50 && notifications.size() > 0
                && (notifications.getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0; i++) {
            Thread.sleep(100);
        }

        // Neither a progress notification nor a saved-note notification may remain after the
        // failed copy.
        assertEquals(0, notifications.size());
    }
}

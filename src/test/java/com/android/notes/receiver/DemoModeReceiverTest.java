/*
 * Drives the demo-mode receiver through real broadcasts against a freshly registered notes content
 * provider. One user note is inserted, the copy action is sent and the rows are counted, then the
 * clear action is sent and the table must be empty. count queries the note URI for ids under an
 * optional selection. send broadcasts to this package and drains the main looper, so the receiver
 * has finished before the next assertion runs.
 */
package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** H3: the demo mode broadcasts fill the notes from the shipped demo data set and empty them again. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns how many note rows match the SQL selection, where null matches every row;
     * try-with-resources closes the cursor.
     */
    private int count(String selection) {
        try (Cursor c = app.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{"_id"}, selection, null, null)) {
            return c.getCount();
        }
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        // Broadcasts are dispatched on the main looper, so idling it runs onReceive before send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyFillsTheDemoNotesAndClearEmptiesTheNotes() {
        // Dropping the cached helper singleton makes the provider open a new database instead of
        // one left by an earlier test.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        ContentValues own = new ContentValues();
        own.put("new_content", "my own note");
        app.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, own);

        send("com.vivo.notes.action.ACTION_DEMO_MODE_COPY");
        assertEquals(4, count(null));
        // The trailing % makes LIKE a prefix match, so exactly one row must begin with "Shopping
        // list".
        assertEquals(1, count("new_content LIKE 'Shopping list%'"));

        send("com.vivo.notes.action.ACTION_DEMO_MODE_CLEAR_DATA");
        // Zero rows means the clear also removed the user's own note inserted before the copy.
        assertEquals(0, count(null));
    }
}

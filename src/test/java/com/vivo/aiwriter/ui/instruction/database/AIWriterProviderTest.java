/*
 * Uses the application's ContentResolver to insert a row with custom_cmd and create_time into the
 * ai_history path of the AI writer provider, then reads custom_cmd back. It then queries the Notes
 * contract URI, which must also answer with a non-null cursor.
 */
package com.vivo.aiwriter.ui.instruction.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * N1: the AI writer keeps its instruction history in its own provider; inside Notes it no longer
 * takes NoteProvider's authority, so both answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AIWriterProviderTest {

    @Test
    public void instructionHistoryIsKeptBesideTheNotes() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri history = Uri.parse("content://com.android.notes.com.provider.ai.writer/ai_history");
        ContentValues values = new ContentValues();
        values.put("custom_cmd", "make it shorter");
        values.put("create_time", 1L);

        // insert must return a non-null URI for the new row.
        assertNotNull(resolver.insert(history, values));
        // try-with-resources closes each cursor even when an assertion inside fails.
        try (Cursor c = resolver.query(history, new String[]{"custom_cmd"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("make it shorter", c.getString(0));
        }
        // ContentResolver.query returns null when no provider answers the URI, so a non-null
        // cursor shows the Notes provider is still reachable.
        try (Cursor notes = resolver.query(VivoNotesContract.CONTENT_URI, null, null, null, null)) {
            assertNotNull(notes);
        }
    }
}

/*
 * Registers NoteOutsideProvider under com.provider.notes and switches the full permission on and
 * off through Robolectric's application shadow to compare what a caller sees. setUp grants the
 * permission, empties the note table and seeds one plain note, one encrypted note and one note
 * with dirty 2. The test then denies the permission, queries, updates and deletes, and finally
 * grants it back to check the results.
 */
package com.android.notes.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * P1: served to other apps at com.provider.notes, the outside provider lets one without
 * com.provider.notes.full see and change only plain notes that are not deleted, and delete none.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteOutsideProviderTest {
    private static final String FULL = "com.provider.notes.full";
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(NoteOutsideProvider.class, "com.provider.notes");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FULL);
        // Done while the permission is granted, so the delete is not restricted and no rows from
        // an earlier run remain.
        resolver.delete(VivoNotesContract.Note.CONTENT_URI, null, null);
        insert("plain note", 0, 1);
        insert("secret note", 1, 1);
        // Seeded with dirty 2, this is the note the test treats as deleted.
        insert("deleted note", 0, 2);
    }

    private void insert(String text, int encrypted, int dirty) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.NEW_CONTENT, text);
        values.put(VivoNotesContract.Note.NOTE_TITLE, text);
        values.put("isEncrypted", encrypted);
        values.put("dirty", dirty);
        resolver.insert(VivoNotesContract.Note.CONTENT_URI, values);
    }

    private int count(String selection, String... args) {
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void callersWithoutTheFullPermissionSeeOnlyPlainNotes() {
        // With the permission, all three rows are visible.
        assertEquals(3, count(null));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(FULL);
        // Without it only the plain note shows, and a selection naming the secret note cannot
        // reach it either.
        assertEquals(1, count(null));
        assertEquals(0, count("note_title LIKE ?", "secret%"));
        ContentValues rename = new ContentValues();
        rename.put(VivoNotesContract.Note.NOTE_TITLE, "read");
        // The update changes only the one visible note, while the delete returns 0 rows.
        assertEquals(1, resolver.update(VivoNotesContract.Note.CONTENT_URI, rename, null, null));
        assertEquals(0, resolver.delete(VivoNotesContract.Note.CONTENT_URI, null, null));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FULL);
        // With the permission granted again, the renamed note is the plain one, and an
        // unrestricted delete removes all 3 rows.
        assertEquals(1, count("note_title=?", "read"));
        assertEquals(3, resolver.delete(VivoNotesContract.Note.CONTENT_URI, null, null));
    }
}

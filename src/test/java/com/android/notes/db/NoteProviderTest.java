/*
 * Runs NoteProvider under com.provider.notes and goes through the resolver for each table: notes
 * by id, folders, to-dos by returned URI, resources by note_guid and records through the guid URI.
 * Each test reads back what it wrote through a query, so a failure shows up in the stored row
 * rather than only in the returned URI. count closes the cursor it is given, so callers pass it a
 * fresh query inline.
 */
package com.android.notes.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P1: the notes provider stores notes, folders, to-dos, resources and records by guid. */
@RunWith(RobolectricTestRunner.class)
public class NoteProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Closes the cursor even if getCount throws, so the inline queries passed to it never leak.
     */
    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void noteCrudThroughTheProvider() {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.NEW_CONTENT, "milk and bread");
        values.put(VivoNotesContract.Note.CURTIMEMILLIS, 1000L);
        values.put(VivoNotesContract.Note.CREATETIME, 1000L);
        Uri uri = resolver.insert(VivoNotesContract.Note.CONTENT_URI, values);
        assertNotNull(uri);
        // The id from the returned URI drives the selection-based queries below.
        long id = ContentUris.parseId(uri);
        ContentValues update = new ContentValues();
        update.put(VivoNotesContract.Note.NOTE_TITLE, "shopping");
        // Updating through the item URI changes exactly the one note.
        assertEquals(1, resolver.update(uri, update, null, null));
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("shopping", c.getString(c.getColumnIndexOrThrow("note_title")));
            // The provider keeps the default folder and the top-sort time of a note it stores.
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("folderID")));
            // The value matches the 1000 given as CURTIMEMILLIS and CREATETIME, even though no
            // time_for_top_sort was put.
            assertEquals(1000L, c.getLong(c.getColumnIndexOrThrow("time_for_top_sort")));
        }
        // the table holds every column the editor and the sync code read
        try (Cursor c = resolver.query(uri, com.android.notes.noteseditor.NoteInfo.PROJECTION, null, null, null)) {
            assertTrue(c.moveToFirst());
        }
        // Deleting by item URI returns 1, and the follow-up query by the same id finds nothing.
        assertEquals(1, resolver.delete(uri, null, null));
        assertEquals(0, count(resolver.query(VivoNotesContract.Note.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(id)}, null)));
    }

    @Test
    public void newFolderGetsAColour() {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Folder.FOLDERNAME, "work");
        Uri uri = resolver.insert(VivoNotesContract.Folder.CONTENT_URI, values);
        try (Cursor c = resolver.query(VivoNotesContract.Folder.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(ContentUris.parseId(uri))}, null)) {
            assertTrue(c.moveToFirst());
            // The colour comes from the new row id as id % 8 + 1, so ids 1, 8 and 9 give colours
            // 2, 1 and 2, always within 1..8.
            assertEquals(ContentUris.parseId(uri) % 8 + 1, c.getInt(c.getColumnIndexOrThrow("folder_color")));
        }
    }

    @Test
    public void todoResourceAndRecordGuidPathsStoreRows() {
        ContentValues todo = new ContentValues();
        todo.put(VivoNotesContract.ToDo.CONTENT, "call mum");
        todo.put(VivoNotesContract.ToDo.GUID, "t1");
        // The returned URI is queried directly, so it must address the new to-do row.
        Uri todoUri = resolver.insert(VivoNotesContract.ToDo.CONTENT_URI, todo);
        try (Cursor c = resolver.query(todoUri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("call mum", c.getString(c.getColumnIndexOrThrow("content")));
        }
        ContentValues res = new ContentValues();
        res.put(VivoNotesContract.Resources.NOTE_GUID, "n1");
        res.put(VivoNotesContract.Resources.RESOURCE_TYPE, VivoNotesContract.Resources.PIC_TYPE);
        resolver.insert(VivoNotesContract.Resources.CONTENT_URI, res);
        // Only the resource row was inserted with note_guid n1, so exactly one is found.
        assertEquals(1, count(resolver.query(VivoNotesContract.Resources.CONTENT_URI, null, "note_guid=?", new String[]{"n1"}, null)));

        ContentValues rec = new ContentValues();
        rec.put(VivoNotesContract.Record.GUID, "r1");
        rec.put(VivoNotesContract.Record.RECORDNAME, "a.amr");
        // Records go in through the guid URI but are read back through CONTENT_URI by guid.
        resolver.insert(VivoNotesContract.Record.CONTENT_URI_GUID, rec);
        assertEquals(1, count(resolver.query(VivoNotesContract.Record.CONTENT_URI, null, "guid=?", new String[]{"r1"}, null)));
        ContentValues renamed = new ContentValues();
        renamed.put(VivoNotesContract.Record.RECORDNAME, "b.amr");
        // The guid URI also accepts an update by selection and reports one row renamed.
        assertEquals(1, resolver.update(VivoNotesContract.Record.CONTENT_URI_GUID, renamed, "guid=?", new String[]{"r1"}));
    }

    /**
     * An unmatched path must throw rather than return an empty cursor.
     */
    @Test(expected = IllegalArgumentException.class)
    public void unknownPathIsRejected() {
        resolver.query(Uri.parse("content://com.provider.notes/nothing"), null, null, null, null);
    }
}

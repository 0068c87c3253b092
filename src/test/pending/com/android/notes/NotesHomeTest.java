package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A1: the home screen lists the provider's notes; B2: notes move into a folder. */
@RunWith(RobolectricTestRunner.class)
public class NotesHomeTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private long insertNote(String text, long time) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.NEW_CONTENT, text);
        values.put(VivoNotesContract.Note.CURTIMEMILLIS, time);
        values.put(VivoNotesContract.Note.CREATETIME, time);
        return ContentUris.parseId(resolver.insert(VivoNotesContract.Note.CONTENT_URI, values));
    }

    @Test
    public void homeListsTheStoredNotes() {
        insertNote("first", 1000L);
        insertNote("second", 2000L);
        insertNote("third", 3000L);
        Notes notes = Robolectric.buildActivity(Notes.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowPausedAsyncTask.waitForIdle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, notes.getNotesFragment().getNoteList().size());
    }

    @Test
    public void movedNotesLandInTheChosenFolder() {
        ContentValues folder = new ContentValues();
        folder.put(VivoNotesContract.Folder.FOLDERNAME, "work");
        long folderId = ContentUris.parseId(resolver.insert(VivoNotesContract.Folder.CONTENT_URI, folder));
        long a = insertNote("a", 1000L);
        long b = insertNote("b", 2000L);
        assertEquals(2, NotesFragment.moveNotes(RuntimeEnvironment.getApplication(), new long[]{a, b}, folderId));
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, null, "folderID=?", new String[]{String.valueOf(folderId)}, null)) {
            assertEquals(2, c.getCount());
        }
    }
}

package com.android.notes;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G2: the old recycle bin (NotesListActivity with is_recycle) lists the recently deleted notes only. */
@RunWith(RobolectricTestRunner.class)
public class NotesListActivityTest {

    private static void note(String content, int hasPasswd) {
        ContentValues values = new ContentValues();
        values.put("new_content", content);
        values.put("has_passwd", hasPasswd);
        values.put("curtimemillis", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
    }

    @Test
    public void recycleBinListsTheRecentlyDeletedNotes() {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        note("kept", 0);
        note("deleted", 2);
        note("deleted too", 2);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class).putExtra("is_recycle", true);
        NotesListActivity bin = Robolectric.buildActivity(NotesListActivity.class, open).setup().get();
        NotesHomeTest.settle();

        ListView list = bin.findViewById(R.id.note_list);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}

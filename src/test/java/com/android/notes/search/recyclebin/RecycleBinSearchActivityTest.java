/*
 * Seeds three notes, two of them with has_passwd set to 2, and opens the recycle-bin search with a
 * voice keyword. After waiting for the results, it checks that only the note that is both in the
 * bin and contains the keyword is listed.
 */
package com.android.notes.search.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** G2: the recycle bin's search finds only the deleted notes that hold the keyword. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinSearchActivityTest {

    /**
     * The test treats has_passwd 2 as a note in the recycle bin and 0 as an ordinary note.
     */
    private static void note(String text, int hasPasswd) {
        ContentValues values = new ContentValues();
        values.put("new_content", text);
        values.put("content_no_tag", text);
        values.put("has_passwd", hasPasswd);
        values.put("curtimemillis", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
    }

    @Test
    public void findsOnlyDeletedNotes() throws Exception {
        // A new database helper and provider for this test, built the same way as in the other
        // search tests.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        NoteDBHelper.getInstance(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        note("buy milk", 0);
        note("milk for the cat", 2);
        note("call the dentist", 2);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecycleBinSearchActivity.class)
                .putExtra("voice_search_content", "milk");
        RecycleBinSearchActivity activity = Robolectric.buildActivity(RecycleBinSearchActivity.class, intent).setup().get();
        // Ten rounds of idling with 50 ms pauses give the background search time to post its
        // results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView results = activity.findViewById(R.id.search_result);
        // "buy milk" matches but is not in the bin, and "call the dentist" is in the bin but does
        // not match, so only "milk for the cat" is left.
        assertEquals(1, results.getAdapter().getItemCount());
    }
}

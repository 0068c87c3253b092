/*
 * Seeds three notes through a fresh notes provider and opens the search screen with a voice
 * keyword. It waits for the search results to arrive, then checks that the result list holds only
 * the notes whose text contains the keyword.
 */
package com.android.notes.search;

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

/** G1: a spoken keyword opens the search page with the notes that hold it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The text is written to both new_content and content_no_tag, and curtimemillis gets a fixed
     * value, so the rows look alike apart from their words.
     */
    private static void note(String text) {
        ContentValues values = new ContentValues();
        values.put("new_content", text);
        values.put("content_no_tag", text);
        values.put("curtimemillis", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
    }

    @Test
    public void voiceKeywordFindsTheMatchingNotes() throws Exception {
        // Clearing the static helper makes getInstance build a new one against this test's
        // application and not reuse one from an earlier test.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        NoteDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Registers the provider under its authority so that content resolver inserts and queries
        // reach it.
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        note("buy milk and bread");
        note("call the dentist");
        note("milk for the cat");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("voice_search_content", "milk");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The search finishes off the main thread, so the main looper is idled in ten rounds with
        // 50 ms pauses to let the results be posted, followed by one last idle.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView results = activity.findViewById(R.id.search_result);
        // "milk" appears in two of the three notes.
        assertEquals(2, results.getAdapter().getItemCount());
    }
}

/*
 * Covers two rules of the AI search helper. The first is that a keyword must have four characters
 * that are not punctuation before it is sent. The second is how note sources are built: ids from
 * the first search reply are kept only when the note exists, and the summary's sources follow the
 * summary's id order and drop ids that have no note.
 */
package com.android.notes.search.aisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.search.data.entity.SearchNotesEntity;
import com.google.gson.Gson;

import ag.SearchEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The rules the AI search card rests on: which keywords go to the service, and how its sources are ordered. */
@RunWith(RobolectricTestRunner.class)
public class AISearchHelperTest {

    /**
     * The provider returns the new row's URI, and its last segment is the row id.
     */
    private static long note(String text) {
        ContentValues values = new ContentValues();
        values.put("new_content", text);
        values.put("content_no_tag", text);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    @Test
    public void keywordNeedsFourCharactersBesidesPunctuation() {
        // "ab,cd" has four characters once the comma is left out; "a,b" has two and "!!!!" has
        // none, so neither of those is valid; null is also invalid.
        assertTrue(AISearchHelper.keywordIsValid("ab,cd"));
        assertFalse(AISearchHelper.keywordIsValid("a,b"));
        assertFalse(AISearchHelper.keywordIsValid("!!!!"));
        assertFalse(AISearchHelper.keywordIsValid(null));
    }

    @Test
    public void sourcesFollowTheSummaryAndSkipNotesThatAreGone() {
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        NoteDBHelper.getInstance(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        long first = note("milk for the cat");
        long second = note("buy milk");
        // Gson builds the reply bean from JSON that holds the two real ids and 999, which has no
        // note behind it.
        AISearchFisrtResultBean found = new Gson().fromJson("{\"result\":{\"note\":[{\"id\":" + first + "},{\"id\":"
                + second + "},{\"id\":999}]}}", AISearchFisrtResultBean.class);
        Map<String, Map<String, SearchEntity>> sortData = AISearchHelper.convertAISortData(found);
        // Only the two notes that exist go into the map under the note key; 999 is left out.
        assertEquals(2, sortData.get(AISearchHelper.VerticalId.KEY_NOTE).size());

        AISearchSummaryResultBean.SourceBean source = new AISearchSummaryResultBean.SourceBean();
        source.verticalId = AISearchHelper.VerticalId.KEY_NOTE;
        // The summary lists the second note, then 999, then the first note, so the sources are
        // expected in that order with 999 skipped.
        source.idList = new java.util.ArrayList<>(List.of(String.valueOf(second), "999", String.valueOf(first)));
        List<SearchEntity> sources = AISearchHelper.querySourceDataBySortData(sortData,
                new java.util.ArrayList<>(Collections.singletonList(source)));
        assertEquals(2, sources.size());
        assertEquals(second, ((SearchNotesEntity) sources.get(0)).getId());
        assertEquals(first, ((SearchNotesEntity) sources.get(1)).getId());
    }
}

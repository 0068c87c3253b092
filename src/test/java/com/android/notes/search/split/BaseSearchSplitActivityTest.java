/*
 * Drives the split search screen against three seeded notes. A voice keyword lists the matching
 * notes, typing a new keyword narrows the list, and tapping a result opens the note beside the
 * list at a deeper focus level, which back then leaves. A second test makes AI search available by
 * setting the OS version property, installing the engine package and registering the data service.
 * It then checks that the AI card's summary follows each typed keyword and that tapping the card
 * opens a source sheet listing one note. The await helper polls the main looper until a condition
 * holds.
 */
package com.android.notes.search.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NoteSearchFragment;
import com.android.notes.R;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.search.aisearch.AISearchHelper;
import com.android.notes.search.aisearch.AISearchSourceSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** G1: the split search lists the notes holding a keyword and opens one beside the results. */
@RunWith(RobolectricTestRunner.class)
public class BaseSearchSplitActivityTest {

    private static void note(String text) {
        ContentValues values = new ContentValues();
        values.put("new_content", text);
        values.put("content_no_tag", text);
        values.put("curtimemillis", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
    }

    /**
     * The static helper is cleared so the new helper and provider start from this test's database;
     * then three notes are inserted, two of them containing "milk".
     */
    private static void seedNotes() {
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        NoteDBHelper.getInstance(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        note("buy milk and bread");
        note("call the dentist");
        note("milk for the cat");
    }

    /**
     * Polls up to 100 times with 20 ms pauses, about two seconds, and stops early once the
     * condition holds. It does not fail by itself: the assertion after it reports a timeout. The
     * last idle runs anything posted after the final check.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keywordListsNotesAndOpensOneBesideThem() throws Exception {
        seedNotes();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseSearchSplitActivity.class)
                .putExtra("voice_search_content", "milk");
        BaseSearchSplitActivity activity = Robolectric.buildActivity(BaseSearchSplitActivity.class, intent).setup().get();
        RecyclerView results = activity.findViewById(R.id.search_result);
        await(() -> results.getAdapter().getItemCount() == 2);
        assertEquals(2, results.getAdapter().getItemCount());

        EditText box = activity.findViewById(R.id.basic_searchbox_edit);
        // Replacing the text in the search box starts a new search, and only one note contains
        // "dentist".
        box.setText("dentist");
        await(() -> results.getAdapter().getItemCount() == 1);
        assertEquals(1, results.getAdapter().getItemCount());

        // Without a layout pass the list has bound no view holders, so it is measured and laid out
        // by hand before row 0 is looked up.
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped note is shown in the presenter's note fragment, whose content view fills in
        // asynchronously, so the test waits for text to appear.
        NoteSearchFragment note = activity.getPresenter().getNoteFragment();
        TextView content = note.requireView().findViewById(R.id.note_search_content);
        await(() -> content.getText().length() > 0);
        assertTrue(content.getText().toString().contains("dentist"));
        // Opening a note takes the split view from focus level 1 to level 2, and back returns to
        // level 1.
        assertEquals(2, activity.getSplitView().getISplitStack().getFocusLevel());

        activity.onBackPressed();
        assertEquals(1, activity.getSplitView().getISplitStack().getFocusLevel());
    }

    /** The AI search (a system with the data service and the AI engine) answers from the notes. */
    @Test
    public void aiSearchAnswersFromTheNotesInItsCard() throws Exception {
        seedNotes();
        // Setting the OS version property, installing the engine package and registering the data
        // service is the setup the test uses to turn AI search support on.
        SystemProperties.set("ro.vivo.os.version", "16.0");
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.vivo.aiengine";
        engine.setLongVersionCode(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(
                new ComponentName("com.vivo.systemdata", "com.vivo.systemdata.SystemDataService"));

        BaseSearchSplitActivity activity = Robolectric.buildActivity(BaseSearchSplitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseSearchSplitActivity.class)).setup().get();
        // The support check finishes asynchronously, so the test waits for it before typing.
        await(() -> AISearchHelper.getInstance().isSupportAISearch());
        EditText box = activity.findViewById(R.id.basic_searchbox_edit);
        ViewGroup card = activity.findViewById(R.id.ai_search_card_container);

        box.setText("dentist");
        // The summary is expected to be the single matching note's text in full.
        await(() -> summary(card).contains("dentist"));
        assertEquals("call the dentist", summary(card));

        box.setText("bread");
        await(() -> summary(card).contains("bread"));
        assertEquals("buy milk and bread", summary(card));

        RecyclerView cardList = card.findViewById(R.id.search_result_rv);
        // Tapping the first row of the card opens the source sheet; the two idle passes let the
        // click and the sheet's fragment transaction run.
        cardList.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is shown in the child fragment manager of the split list fragment, so it is
        // looked up there by its tag.
        AISearchSourceSheet sheet = (AISearchSourceSheet) activity.getSupportFragmentManager()
                .findFragmentByTag("SplitSearchListFragment").getChildFragmentManager()
                .findFragmentByTag("ai_search_source_sheet");
        RecyclerView sources = sheet.getDialog().findViewById(R.id.search_result_rv);
        assertEquals(1, sources.getAdapter().getItemCount());
    }

    /**
     * The summary view sits inside the card's list and exists only after the list binds it. If it
     * is missing, the list is laid out once and the lookup retried. When there is still no view
     * the helper returns "", so a contains() check in await stays false without throwing.
     */
    private static String summary(ViewGroup card) {
        TextView summary = card.findViewById(R.id.ai_search_summary);
        if (summary == null) {
            ViewGroup list = card.findViewById(R.id.search_result_rv);
            if (list != null) {
                list.measure(0, 0);
                list.layout(0, 0, 480, 800);
                summary = card.findViewById(R.id.ai_search_summary);
            }
        }
        return summary == null ? "" : summary.getText().toString();
    }
}

package com.android.notes.search.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NoteSearchFragment;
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

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keywordListsNotesAndOpensOneBesideThem() throws Exception {
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        NoteDBHelper.getInstance(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        note("buy milk and bread");
        note("call the dentist");
        note("milk for the cat");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseSearchSplitActivity.class)
                .putExtra("voice_search_content", "milk");
        BaseSearchSplitActivity activity = Robolectric.buildActivity(BaseSearchSplitActivity.class, intent).setup().get();
        RecyclerView results = activity.findViewById(R.id.search_result);
        await(() -> results.getAdapter().getItemCount() == 2);
        assertEquals(2, results.getAdapter().getItemCount());

        EditText box = activity.findViewById(R.id.basic_searchbox_edit);
        box.setText("dentist");
        await(() -> results.getAdapter().getItemCount() == 1);
        assertEquals(1, results.getAdapter().getItemCount());

        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NoteSearchFragment note = activity.getPresenter().getNoteFragment();
        TextView content = note.requireView().findViewById(R.id.note_search_content);
        await(() -> content.getText().length() > 0);
        assertTrue(content.getText().toString().contains("dentist"));
        assertEquals(2, activity.getSplitView().getISplitStack().getFocusLevel());

        activity.onBackPressed();
        assertEquals(1, activity.getSplitView().getISplitStack().getFocusLevel());
    }
}

package com.android.notes.todo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import todomodel.ToDoDataModel;

/** C1: the to-do list shows the stored to-dos (not the deleted ones); ticking one stores it done,
 * deleting one stores it deleted. */
@RunWith(RobolectricTestRunner.class)
public class ToDoAdapterTest {

    @Test
    public void showsStoredTodosAndStoresTheTickedOneDone() {
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Empties the to-do table first, so the counts below see only the three rows seeded here.
        resolver.delete(VivoNotesContract.ToDo.CONTENT_URI, null, null);
        seed(resolver, "g1", "buy milk", 100, 0);
        seed(resolver, "g2", "call mum", 200, 1);
        // Dirty 2 is the stored deleted state, so g3 should not appear in the list.
        seed(resolver, "g3", "deleted", 300, 2);
        // Runs AsyncTask work on the calling thread, so loads and writes are done by the time the
        // looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // as the to-do tab builds it: the list adapter over the tab's data model
        ToDoAdapter adapter = new ToDoAdapter(RuntimeEnvironment.getApplication(), new ToDoDataModel());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter.attachRecyclerView(list);
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows, g1 and g2; the deleted g3 is not counted. g1 is at position 0, as the tick
        // below shows.
        assertEquals(2, adapter.getItemCount());

        ToDoAdapter.ToDoViewHolder first = (ToDoAdapter.ToDoViewHolder) list.findViewHolderForAdapterPosition(0);
        // the list ignores a tap within 500 ms of the last one, which an earlier test may have made
        StaticUtils.resetClickTime();
        first.selectCheckBox.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // TYPE 1 is what a ticked to-do is stored with; it was seeded as 0.
        assertEquals(1, stored(resolver, "g1", VivoNotesContract.ToDo.TYPE));

        // the done one left the open list; deleting the other marks it deleted (dirty 2)
        adapter.deleteItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, stored(resolver, "g2", VivoNotesContract.ToDo.DIRTY));
    }

    /**
     * Reads one integer column from the first row with this guid, so that guid must already be
     * seeded.
     */
    private static int stored(ContentResolver resolver, String guid, String column) {
        try (Cursor c = resolver.query(VivoNotesContract.ToDo.CONTENT_URI, new String[] {column},
                VivoNotesContract.ToDo.GUID + "=?", new String[] {guid}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Inserts an open to-do (TYPE 0), created now, with the given item order and dirty flag.
     */
    private static void seed(ContentResolver resolver, String guid, String content, double order, int dirty) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.GUID, guid);
        values.put(VivoNotesContract.ToDo.CONTENT, content);
        values.put(VivoNotesContract.ToDo.TYPE, 0);
        values.put(VivoNotesContract.ToDo.ITEM_ORDER, order);
        values.put(VivoNotesContract.ToDo.CREATED_TIME, System.currentTimeMillis());
        values.put(VivoNotesContract.ToDo.DIRTY, dirty);
        resolver.insert(VivoNotesContract.ToDo.CONTENT_URI, values);
    }
}

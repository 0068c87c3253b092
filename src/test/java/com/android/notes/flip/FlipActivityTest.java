/*
 * Exercises the cover-screen to-do list against the real to-do content provider. Rows are written
 * through the content resolver, the activity is built, and the test polls until the list matches
 * the provider, then ticks the item and polls again for both the stored type and the emptied list.
 * The insert and typeOf helpers share the column convention that type 0 is open and 1 is done.
 * waitFor drives the main looper so that asynchronous loads can post their results.
 */
package com.android.notes.flip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I6: the cover screen's list shows the open to-dos, and ticking one stores it as done. */
@RunWith(RobolectricTestRunner.class)
public class FlipActivityTest {

    @Test
    public void theCoverListShowsOpenTodosAndTicksThemOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The table is cleared first, so rows left by earlier tests cannot change the expected
        // count of one.
        app.getContentResolver().delete(VivoNotesContract.ToDo.CONTENT_URI, null, null);
        insert(app, "todo-open", "water plants", 0);
        insert(app, "todo-done", "buy milk", 1);

        FlipActivity activity = Robolectric.buildActivity(FlipActivity.class).setup().get();
        // The list is taken as the container's first child, so this relies on the fragment's root
        // view being the RecyclerView itself.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.flip_fragment_container)).getChildAt(0);
        // Both counts are checked because the adapter can hold the item before the RecyclerView
        // has laid out a child that can be clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("water plants", ((TextView) list.getChildAt(0).findViewById(R.id.todo_content)).getText().toString());

        list.getChildAt(0).findViewById(R.id.todo_check_box).performClick();
        waitFor(() -> typeOf(app, "todo-open") == 1 && list.getAdapter().getItemCount() == 0);
    }

    private static void insert(Application app, String guid, String content, int type) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.GUID, guid);
        values.put(VivoNotesContract.ToDo.CONTENT, content);
        values.put(VivoNotesContract.ToDo.TYPE, type);
        values.put(VivoNotesContract.ToDo.BACKGROUND_COLOR, "color1");
        values.put(VivoNotesContract.ToDo.DIRTY, 0);
        app.getContentResolver().insert(VivoNotesContract.ToDo.CONTENT_URI, values);
    }

    private static int typeOf(Application app, String guid) {
        try (Cursor cursor = app.getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI,
                new String[]{VivoNotesContract.ToDo.TYPE}, VivoNotesContract.ToDo.GUID + "=?", new String[]{guid}, null)) {
            // -1 marks a missing row, kept apart from the stored types 0 and 1.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Five-second wall-clock deadline; each round advances the main looper by 100 ms of
        // simulated time, then sleeps 20 ms so background threads can post their work.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}

package com.android.notes.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.todo.entity.TodoCreateBean;
import com.android.notes.utils.FastClickUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** C1: to-dos typed on the create screen (opened from the notes widget) are stored as to-do rows. */
@RunWith(RobolectricTestRunner.class)
public class TodoCreateActivityTest {

    @Before
    public void setUp() {
        // a tap on done within 500 ms of the last one, maybe an earlier test's, is ignored
        FastClickUtils.clearClickRecords();
    }

    @Test
    public void doneStoresTheTypedTodos() {
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        // the notes database outlives a test in this JVM: start without earlier tests' to-dos
        RuntimeEnvironment.getApplication().getContentResolver().delete(VivoNotesContract.ToDo.CONTENT_URI, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodoCreateActivity.class);
        intent.putExtra("come_from", "noteswidget");
        // setup runs the activity up to resumed, so the list and its first empty row already
        // exist.
        ActivityController<TodoCreateActivity> controller = Robolectric.buildActivity(TodoCreateActivity.class, intent).setup();
        TodoCreateActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.todo_recycler);
        TodoCreateAdapter adapter = (TodoCreateAdapter) list.getAdapter();
        // Beans are edited directly, skipping the row views; the stored result shows that done
        // reads the adapter's data.
        adapter.getData().get(0).content = "buy milk";
        TodoCreateBean second = new TodoCreateBean();
        second.content = "call mum!";
        // colorKey is set on the added bean, but the check below looks only at content and symbol
        // state.
        second.colorKey = "color2";
        adapter.getData().add(second);

        activity.findViewById(R.id.done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = activity.getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, c.getCount());
            while (c.moveToNext()) {
                String content = c.getString(c.getColumnIndexOrThrow("content"));
                assertTrue(content.equals("buy milk") || content.equals("call mum!"));
                // a to-do that ends a sentence is saved with the clean symbol state, others with the default
                assertEquals(content.endsWith("!") ? "0" : "1", c.getString(c.getColumnIndexOrThrow("symbol_info")));
            }
        }
        // Done also closes the screen.
        assertTrue(activity.isFinishing());
    }

    /** The create screen opened from the notes widget, shown and laid out, with no stored to-dos. */
    private static TodoCreateActivity shownCreateScreen() {
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        RuntimeEnvironment.getApplication().getContentResolver().delete(VivoNotesContract.ToDo.CONTENT_URI, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodoCreateActivity.class);
        intent.putExtra("come_from", "noteswidget");
        // visible() attaches the window, so the list lays out and binds the rows that rowText
        // reads.
        TodoCreateActivity activity = Robolectric.buildActivity(TodoCreateActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static EditText rowText(RecyclerView list, int position) {
        // Only bound rows have view holders, which is why callers idle after each edit so new rows
        // get bound.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.todo_text_edit);
    }

    /**
     * Empties the row, then sends delete to it, the key that removes an emptied row.
     */
    private static void deleteEmptied(RecyclerView list, int position) {
        rowText(list, position).setText("");
        rowText(list, position).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows a, b, c and d typed on the create screen, then b emptied and deleted: c and d are not bound again. */
    private RecyclerView rowsAfterTheSecondIsDeleted() {
        RecyclerView list = shownCreateScreen().findViewById(R.id.todo_recycler);
        // Each newline ends a row and opens the next, so these four appends make rows a, b, c and
        // d, with d last and not ended.
        String[] typed = {"a\n", "b\n", "c\n", "d"};
        for (int i = 0; i < typed.length; i++) {
            // Each append goes to row i, which the previous newline created.
            rowText(list, i).append(typed[i]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        deleteEmptied(list, 1);
        return list;
    }

    private static List<String> contents(RecyclerView list) {
        List<String> contents = new ArrayList<>();
        for (TodoCreateBean bean : ((TodoCreateAdapter) list.getAdapter()).getData()) {
            contents.add(bean.content);
        }
        return contents;
    }

    @Test
    public void deleteOnAnEmptiedRowBelowADeletedRowRemovesThatRow() {
        RecyclerView list = rowsAfterTheSecondIsDeleted();

        // Position 1 now holds c; emptying and deleting it leaves a and d.
        deleteEmptied(list, 1);

        assertEquals(List.of("a", "d"), contents(list));
    }

    @Test
    public void textTypedInARowBelowADeletedRowStaysInThatRow() {
        RecyclerView list = rowsAfterTheSecondIsDeleted();

        // Focus comes first, as it would when typing; position 1 is c now that b is gone.
        rowText(list, 1).requestFocus();
        rowText(list, 1).append("x");
        shadowOf(Looper.getMainLooper()).idle();

        // x joins c, the row now shown at position 1.
        assertEquals(List.of("a", "cx", "d"), contents(list));
    }

    @Test
    public void typedRowsAreShownAndSavedWholeInTheirOrder() {
        TodoCreateActivity activity = shownCreateScreen();
        RecyclerView list = activity.findViewById(R.id.todo_recycler);
        // visible() gave the list a real height, so its child rows exist.
        assertTrue(list.getHeight() > 0);
        EditText first = list.getChildAt(0).findViewById(R.id.todo_text_edit);
        // Split appends mimic typing; the newline at the end of the second append moves on to a
        // new row.
        first.append("b");
        first.append("uy\n");
        shadowOf(Looper.getMainLooper()).idle();
        EditText second = list.getChildAt(1).findViewById(R.id.todo_text_edit);
        second.append("m");
        second.append("ilk");

        activity.findViewById(R.id.done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = activity.getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI, null, null, null,
                VivoNotesContract.ToDo.ITEM_ORDER + " ASC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // Ascending item order keeps the typed order, buy and then milk, and no newline is
            // stored with either.
            assertEquals("buy", c.getString(c.getColumnIndexOrThrow("content")));
            c.moveToNext();
            assertEquals("milk", c.getString(c.getColumnIndexOrThrow("content")));
        }
    }
}

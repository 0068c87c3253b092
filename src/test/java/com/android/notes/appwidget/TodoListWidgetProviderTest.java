/*
 * Exercises the 4x2 to-do list widget against a real to-do table. Setup resets the database helper
 * and inserts one unticked to-do. The test creates the widget, waits for its first row, and taps
 * that row's box twice, polling the stored type after each tap. Between taps, settle() lets the
 * widget's redraws finish so the row read next is current. Teardown ends background work and
 * releases the to-do widget singletons.
 */
package com.android.notes.appwidget;

import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.finishBackgroundWork;
import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.appwidgets.appwidget.todolistwidget.TodoList4x2WidgetProvider;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import todo.TodoWidgetController;
import todo.TodoWidgetManager;

/** I5: ticking a to-do with its box on the 4x2 to-do list widget, and unticking it. */
@RunWith(RobolectricTestRunner.class)
public class TodoListWidgetProviderTest {
    private Context context;

    @Before
    public void setUp() {
        // Clears the helper singleton so the provider opens the database of this test's
        // application.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.GUID, "todo-a");
        values.put(VivoNotesContract.ToDo.CONTENT, "call mum");
        // Type 0 is the unticked state; the test expects a tick to change it to 1 and an untick to
        // change it back.
        values.put(VivoNotesContract.ToDo.TYPE, 0);
        values.put(VivoNotesContract.ToDo.DIRTY, 0);
        context.getContentResolver().insert(VivoNotesContract.ToDo.CONTENT_URI, values);
    }

    @After
    public void tearDown() throws Exception {
        finishBackgroundWork();
        // Both managers are singletons; releasing them keeps state from this widget out of the
        // next test.
        TodoWidgetManager.getInstance(context).release();
        TodoWidgetController.getInstance().release();
    }

    /**
     * Expects the guid to exist: with no row, moveToFirst fails and getInt throws.
     */
    private int type(String guid) {
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI,
                new String[]{VivoNotesContract.ToDo.TYPE}, "guid=?", new String[]{guid}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private ViewGroup firstItem(int widgetId) {
        ViewGroup list = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.todo_list_container);
        // Returns null while the list is empty, which is the condition the first poll waits on.
        return list.getChildCount() == 0 ? null : (ViewGroup) list.getChildAt(0);
    }

    /**
     * The widget's redraws run on worker threads, and each change of the to-dos starts more: lets
     * them end before the views are read.
     */
    private static void settle() throws InterruptedException {
        // A single pass is not enough, because background work can post to the main looper and
        // main-looper work can start more background work. Three rounds alternate the two.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            finishBackgroundWork();
        }
    }

    @Test
    public void theBoxTicksTheTodoAndUnticksIt() throws Exception {
        int widgetId = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(TodoList4x2WidgetProvider.class, R.layout.appwidgets_todo_list_widget);
        // The rows appear only after the provider's first redraw, so the test polls for them.
        waitFor(() -> firstItem(widgetId) != null);
        settle();
        assertEquals("call mum", ((TextView) firstItem(widgetId).findViewById(R.id.todo_list_content)).getText().toString());

        // The row is looked up again rather than kept, since a redraw can replace the row views.
        firstItem(widgetId).findViewById(R.id.todo_list_check).performClick();
        waitFor(() -> type("todo-a") == 1);

        // Settling first means the second click hits the row drawn after the tick, not a stale
        // one.
        settle();
        firstItem(widgetId).findViewById(R.id.todo_list_check).performClick();
        waitFor(() -> type("todo-a") == 0);
    }
}

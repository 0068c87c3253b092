/*
 * Tests for the effect to-do widget. setUp places one widget; helpers insert to-do rows through
 * the content provider, read back a row's type and notice time, and hand the finish intent
 * straight to the provider's onReceive. Work the provider gives to the shared executor runs off
 * the test thread, so tests poll with waitFor, which idles the main looper between checks.
 * tearDown shuts that executor down and releases the to-do manager so nothing crosses into the
 * next test. The two static helpers are reused by the other widget tests.
 */
package com.android.notes.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.ThreadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import manager.TodoDataManager;

/** I5: the effect widget lists the open to-dos; ticking a to-do on it, and a to-do spoken into it. */
@RunWith(RobolectricTestRunner.class)
public class EffectTodoAppWidgetProviderTest {
    private Context context;
    /**
     * Id of the widget placed in setUp, sent as the widget extra of each intent.
     */
    private int widgetId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        widgetId = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(EffectTodoAppWidgetProvider.class, R.layout.appwidgets_effect_todo_app_widget);
    }

    @After
    public void tearDown() throws Exception {
        finishBackgroundWork();
        // Releases the manager's state tied to this test's application.
        TodoDataManager.getInstance(context).release();
    }

    /** Lets the widgets' worker tasks end before the next test builds a new application. */
    static void finishBackgroundWork() throws InterruptedException {
        ExecutorService executor = ThreadUtils.getExecutor();
        // shutdown accepts no new tasks and awaitTermination waits up to 5 s for queued ones;
        // after that the test carries on either way.
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 5 s of wall time and fails past that; each round runs the main
        // looper's due tasks, then sleeps 20 ms so worker threads can advance.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void insertTodo(String guid, long noticeTime, int repeatRule) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.GUID, guid);
        values.put(VivoNotesContract.ToDo.CONTENT, "call mum");
        // Type 0 is an open to-do; the finish test waits for it to become 1.
        values.put(VivoNotesContract.ToDo.TYPE, 0);
        values.put(VivoNotesContract.ToDo.NOTICE_TIME, noticeTime);
        // The repeat rule is stored in the alarm-role column; finish sends the same value in its
        // intent.
        values.put(VivoNotesContract.ToDo.ALARM_ROLE, repeatRule);
        values.put(VivoNotesContract.ToDo.DIRTY, 0);
        context.getContentResolver().insert(VivoNotesContract.ToDo.CONTENT_URI, values);
    }

    private long[] typeAndNoticeTime(String selection, String arg) {
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI,
                new String[]{VivoNotesContract.ToDo.TYPE, VivoNotesContract.ToDo.NOTICE_TIME}, selection, new String[]{arg}, null)) {
            // Gives null when no row matches, which the spoken-text test's wait relies on until
            // the insert lands.
            return cursor != null && cursor.moveToFirst() ? new long[]{cursor.getInt(0), cursor.getLong(1)} : null;
        }
    }

    private void finish(String guid, int repeatRule) {
        Intent intent = new Intent("com.android.notes.action.FINISH_TODO")
                .putExtra("guid", guid).putExtra("widget", widgetId).putExtra("alarm_repeat_rule", repeatRule);
        // Called directly on a new provider, as a delivered broadcast would be, without going
        // through the system.
        new EffectTodoAppWidgetProvider().onReceive(context, intent);
    }

    /** Four open to-dos: the widget shows three rows, a third of its height each, each row's text whole on its line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWidgetListsTheOpenTodos() throws Exception {
        for (int i = 0; i < 4; i++) {
            insertTodo("todo-" + i, 0, 0);
        }
        // The launcher applies a widget's updates on its main thread: so does the provider's work here.
        ReflectionHelpers.setStaticField(ThreadUtils.class, "sExecutor", MoreExecutors.newDirectExecutorService());
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // A second widget is placed after the swap, so its first update already uses the direct
        // executor.
        int placed = shadowOf(widgets).createWidget(EffectTodoAppWidgetProvider.class, R.layout.appwidgets_effect_todo_app_widget);

        View widget = shadowOf(widgets).getViewFor(placed);
        ViewGroup list = widget.findViewById(R.id.content);
        // Each row is tagged with its to-do's guid; the wait ends once the first to-do's row is in
        // the list.
        waitFor(() -> list.findViewWithTag("todo-0") != null);
        // Measures and lays out twice at 300 by 300 pixels; the checks read the sizes left by the
        // second pass.
        for (int pass = 0; pass < 2; pass++) {
            widget.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, 300, 300);
        }
        // Four to-dos exist but three rows are shown, each 100 pixels high.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(100, list.getChildAt(i).getHeight());
            TextView text = list.getChildAt(i).findViewById(R.id.note_content);
            assertEquals("call mum", text.getText().toString());
            // The first line ending at the text's length means the text was not wrapped or cut
            // onto a second line.
            assertEquals(text.length(), text.getLayout().getLineEnd(0));
        }
    }

    @Test
    public void tickingATodoOnTheWidgetMarksItDone() throws Exception {
        insertTodo("todo-1", 0, 0);
        finish("todo-1", 0);

        // Finishing a to-do with rule 0 sets its type to 1.
        waitFor(() -> typeAndNoticeTime("guid=?", "todo-1")[0] == 1);
    }

    @Test
    public void aTickedDailyTodoStaysOpenWithItsNextReminder() throws Exception {
        // The notice time is one day back, and rule 4 is both stored on the row and sent with the
        // intent.
        long yesterday = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        insertTodo("todo-2", yesterday, 4);
        finish("todo-2", 4);

        // Waits until the provider rewrites the notice time, then checks the row is still open
        // with a time that is in the future but at most 25 hours ahead, which leaves room for a
        // one-day step.
        waitFor(() -> typeAndNoticeTime("guid=?", "todo-2")[1] != yesterday);
        long[] row = typeAndNoticeTime("guid=?", "todo-2");
        assertEquals(0, row[0]);
        assertTrue(row[1] > System.currentTimeMillis());
        assertTrue(row[1] <= System.currentTimeMillis() + 25L * 60 * 60 * 1000);
    }

    /** A monthly to-do on the 31st, ticked in mid-March, moves to March 31st, not to the day that February cut it to. */
    @Test
    public void aMonthlyTodoKeepsItsDayPastAShortMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar uses the local zone: the first reminder is January 31 2025 at 9:00.
        calendar.set(2025, Calendar.JANUARY, 31, 9, 0, 0);
        long january31 = calendar.getTimeInMillis();
        // Month is set before day: January 31 becomes March 31, then March 15, which stands for
        // the moment of ticking.
        calendar.set(Calendar.MONTH, Calendar.MARCH);
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        // Rule 6 steps by months: a step from January 31 passes through February, which has only
        // 28 days in 2025, and the expected answer is still March 31, not March 28.
        calendar.setTimeInMillis(TodoDataManager.nextReminderTime(january31, 6, calendar.getTimeInMillis()));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(31, calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void spokenTextBecomesAnOpenTodo() throws Exception {
        Intent intent = new Intent("com.android.notes.action.VOICE_CREATE_TODO_BY_TEXT_ACTION")
                .putExtra("widget", widgetId).putExtra("voiceText", " buy milk ");
        new EffectTodoAppWidgetProvider().onReceive(context, intent);

        waitFor(() -> typeAndNoticeTime("content=?", "buy milk") != null);
        assertEquals(0, typeAndNoticeTime("content=?", "buy milk")[0]);
    }
}

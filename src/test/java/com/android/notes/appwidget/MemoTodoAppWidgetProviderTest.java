/*
 * Tests for the memo widget's stack of to-do pages. Each test inserts rows through the provider,
 * places the widget and reads its views; the last one drives finishing and revoking through the
 * widget's option action, built by sendOption, and polls the row's type with waitFor. setUp drops
 * the database helper singleton so this test's application gets its own database. tearDown stops
 * the shared executor and tells the widget manager its widgets are gone, so nothing reaches the
 * next test.
 */
package com.android.notes.appwidget;

import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.finishBackgroundWork;
import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.appwidget.memowidget.MemoTodoAppWidgetProvider;
import com.android.notes.appwidget.memowidget.entity.TodoWidgetBean;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import widget.TodoWidgetManager;

/** I5: the memo widget shows the open to-do on its top page; thrown off the page stack it is finished, and comes back when revoked. */
@RunWith(RobolectricTestRunner.class)
public class MemoTodoAppWidgetProviderTest {
    /**
     * JUnit makes a new instance for each test, so this field holds that test's application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
    }

    @After
    public void tearDown() throws Exception {
        finishBackgroundWork();
        TodoWidgetManager.getInstance().onWidgetDisabled();
    }

    /**
     * Gives the type column of the row with this guid, or -1 when no row matches.
     */
    private int type(String guid) {
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI,
                new String[]{VivoNotesContract.ToDo.TYPE}, "guid=?", new String[]{guid}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * Builds the option intent: a bundle holding a bean with the guid, also used as its title, and
     * the widget id, plus the option code as its own extra, then hands it straight to onReceive.
     */
    private void sendOption(int widgetId, String guid, int option) {
        TodoWidgetBean bean = new TodoWidgetBean();
        bean.todoGuid = guid;
        bean.widgetTitle = guid;
        Bundle bundle = new Bundle();
        bundle.putParcelable("BEAN", bean);
        bundle.putInt("bundle_key_widget_id", widgetId);
        Intent intent = new Intent("com.android.notes.widget.option")
                .putExtra("DATA_OPTION", option).putExtra("DATA_BUNDLE_KEY", bundle);
        new MemoTodoAppWidgetProvider().onReceive(context, intent);
    }

    private void insertTodo(String guid, String content) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.GUID, guid);
        values.put(VivoNotesContract.ToDo.CONTENT, content);
        // Type 0 makes the to-do open, so the widget shows it on a page.
        values.put(VivoNotesContract.ToDo.TYPE, 0);
        values.put(VivoNotesContract.ToDo.BACKGROUND_COLOR, "color2");
        context.getContentResolver().insert(VivoNotesContract.ToDo.CONTENT_URI, values);
    }

    /** With two to-dos the top page lies over the next one, whose edge shows above it but not its text. */
    @Test
    public void theTopPageCoversTheTextOfThePageUnderIt() {
        insertTodo("memo-1", "water plants");
        insertTodo("memo-2", "call the bank");
        // The widget's first update builds the pages from the inserted rows.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(MemoTodoAppWidgetProvider.class, R.layout.memo_todo_app_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        // the pages slide into their stack
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Lays the widget out at 300 by 300 pixels so page offsets and positions can be compared.
        widget.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 300, 300);

        ViewGroup pages = widget.findViewById(R.id.view_pager);
        // The pager's last child is taken as the top page and its first child as the page under
        // it.
        View top = ((ViewGroup) pages.getChildAt(pages.getChildCount() - 1)).getChildAt(0);
        View under = pages.getChildAt(0).findViewById(R.id.content);
        // The top page is shifted down, but by no more than the top of the under page's text, so
        // that text stays covered while the under page's edge shows above.
        assertTrue(top.getTranslationY() > 0);
        assertTrue(top.getTranslationY() <= under.getTop());
    }

    /** A to-do that ends without a symbol shows its last letter: no symbol picture is drawn over it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void aTodoWithoutASymbolShowsItsLastLetter() {
        // The text ends in a letter, not a symbol.
        insertTodo("memo-1", "Buy milk");
        int widgetId = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(MemoTodoAppWidgetProvider.class, R.layout.memo_todo_app_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        widget.measure(View.MeasureSpec.makeMeasureSpec(170, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(170, View.MeasureSpec.EXACTLY));
        // Lays the widget out at 170 by 170 pixels, the size of the bitmap drawn into below.
        widget.layout(0, 0, 170, 170);

        int[] pictures = {0};
        // The canvas counts calls to the drawBitmap form with left, top and paint; drawing the
        // content must make none, so no picture lies over the last letter. Other drawBitmap forms
        // are not counted.
        widget.findViewById(R.id.content).draw(new Canvas(Bitmap.createBitmap(170, 170, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                pictures[0]++;
            }
        });
        assertEquals(0, pictures[0]);
    }

    @Test
    public void aThrownPageFinishesItsTodoAndRevokingOpensItAgain() throws Exception {
        insertTodo("memo-1", "water plants");
        int widgetId = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(MemoTodoAppWidgetProvider.class, R.layout.memo_todo_app_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        // Alpha 0 keeps the empty-state view hidden while a to-do is showing.
        assertEquals(0f, widget.findViewById(R.id.todo_empty).getAlpha(), 0f);
        // the top page shows the to-do
        assertEquals("water plants", String.valueOf(((TextView) widget.findViewById(R.id.content)).getText()));

        // Option 65537 is the throw-off action here: the row's type must go to 1, then the empty
        // view must fade fully in.
        sendOption(widgetId, "memo-1", 65537);
        waitFor(() -> type("memo-1") == 1);
        waitFor(() -> widget.findViewById(R.id.todo_empty).getAlpha() == 1f);

        // Option 65538 revokes it, and the row's type must return to 0, open again.
        sendOption(widgetId, "memo-1", 65538);
        waitFor(() -> type("memo-1") == 0);
    }
}

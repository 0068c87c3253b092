/*
 * Tests for the format widget, reusing the effect widget test's wait and shutdown helpers. Each
 * test resets singletons by reflection so they bind to its own application, inserts notes through
 * the provider, places the widget and sends the update action to onReceive, then waits for a title
 * to show before measuring or tapping. One test checks where the empty slot sits, using positions
 * that onWidget works out; the other checks the first note's contents and that tapping it opens
 * the editor.
 */
package com.android.notes.appwidget;

import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.finishBackgroundWork;
import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.appwidget.formatwidget.AnimatedClickView;
import com.android.notes.appwidget.formatwidget.FormatWidgetProvider;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** I4: the format widget shows the latest note, and the note tapped there opens in the editor. */
@RunWith(RobolectricTestRunner.class)
public class FormatWidgetProviderTest {

    @After
    public void tearDown() throws Exception {
        // Lets the provider's executor tasks end so they do not reach the next test's application.
        finishBackgroundWork();
    }

    /** With two notes the right half's lower slot says it holds none, outside the card of the note above it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void theEmptySlotLiesOutsideTheSecondNotesCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drops the database helper singleton so the inserts go into this application's database.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        // Drops the widget's data source singleton for the same reason.
        ReflectionHelpers.setStaticField(AnimatedClickView.class, "sInstance", null);
        for (String title : new String[]{"Recipe", "Groceries"}) {
            ContentValues values = new ContentValues();
            values.put(VivoNotesContract.Note.NOTE_TITLE, title);
            values.put(VivoNotesContract.Note.CONTENT, title);
            // Groceries is inserted second and gets 9 added against Recipe's 6, so it is later by
            // at least 3 ms; it comes first and Recipe second.
            values.put("curtimemillis", System.currentTimeMillis() + title.length());
            values.put("folderID", 0);
            app.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
        }
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FormatWidgetProvider.class, R.layout.format_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        // The update action makes the provider load the notes and fill in the widget.
        new FormatWidgetProvider().onReceive(app, new Intent("com.android.notes.action.FORMAT_WIDGET_UPDATE"));
        TextView second = widget.findViewById(R.id.second_note_title);
        // Recipe in the second title slot means the update ran and ordered both notes by time.
        waitFor(() -> "Recipe".contentEquals(second.getText()));
        // Moves the looper on a second so posted view updates are done before layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At mdpi one dp is one pixel, so the 350 by 170 pixel layout matches the configured
        // screen.
        widget.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(170, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 350, 170);

        // With only two notes the third slot shows its empty state.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.empty_third_note_layout).getVisibility());
        // The left holder is taken as the second note's card: its bounds must contain the second
        // title and not meet the empty slot's text.
        Rect card = onWidget(widget.findViewById(R.id.read_left_holder), widget);
        assertTrue(card.contains(onWidget(second, widget)));
        assertFalse(Rect.intersects(card, onWidget(widget.findViewById(R.id.third_empty_note_layout_text), widget)));
    }

    /**
     * Gives a view's bounds in widget coordinates by adding the left and top of the view and each
     * ancestor below the widget; for example a 20 by 10 view at 5,5 inside a parent at 100,0 gives
     * 105,5 to 125,15. The view must lie inside the widget, and translations and scrolls are not
     * counted.
     */
    private static Rect onWidget(View view, View widget) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        for (View v = view; v != widget; v = (View) v.getParent()) {
            rect.offset(v.getLeft(), v.getTop());
        }
        return rect;
    }

    @Test
    public void aTappedNoteOpensInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the widget's data source is a process-wide singleton: this test's application gets its own
        ReflectionHelpers.setStaticField(AnimatedClickView.class, "sInstance", null);
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.NOTE_TITLE, "packing list");
        values.put(VivoNotesContract.Note.CONTENT, "socks");
        // the latest changed note comes first
        values.put("curtimemillis", System.currentTimeMillis());
        values.put("folderID", 0);
        values.put("dirty", 0);
        // The id from the inserted row's uri; the tap must carry it.
        long noteId = ContentUris.parseId(app.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FormatWidgetProvider.class, R.layout.format_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);

        // Sends the update action so the provider loads this note into the widget.
        new FormatWidgetProvider().onReceive(app, new Intent("com.android.notes.action.FORMAT_WIDGET_UPDATE"));
        TextView title = widget.findViewById(R.id.first_note_title);
        // The title appearing shows the update has run.
        waitFor(() -> "packing list".contentEquals(title.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With a note present the note layout shows and the empty layout is gone.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.whole_note_layout).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.whole_empty_view_layout).getVisibility());
        assertEquals("socks", String.valueOf(((TextView) widget.findViewById(R.id.first_note_content)).getText()));
        widget.findViewById(R.id.first_note_area).performClick();

        Intent[] started = new Intent[1];
        // getNextStartedActivity hands each intent out once, so the assignment inside the wait
        // keeps the one that ended it.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(EditWidget.class.getName(), started[0].getComponent().getClassName());
        // The note tapped on this widget opens with operation 18 and the inserted note's id.
        assertEquals(18, started[0].getIntExtra("operation", 0));
        assertEquals(noteId, started[0].getLongExtra("id", -1L));
    }
}

package com.android.notes.appwidget;

import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.finishBackgroundWork;
import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.appwidget.formatwidget.AnimatedClickView;
import com.android.notes.appwidget.formatwidget.FormatWidgetProvider;
import com.android.notes.db.VivoNotesContract;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** I4: the format widget shows the latest note, and the note tapped there opens in the editor. */
@RunWith(RobolectricTestRunner.class)
public class FormatWidgetProviderTest {

    @After
    public void tearDown() throws Exception {
        finishBackgroundWork();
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
        long noteId = ContentUris.parseId(app.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FormatWidgetProvider.class, R.layout.format_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);

        new FormatWidgetProvider().onReceive(app, new Intent("com.android.notes.action.FORMAT_WIDGET_UPDATE"));
        TextView title = widget.findViewById(R.id.first_note_title);
        waitFor(() -> "packing list".contentEquals(title.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.whole_note_layout).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.whole_empty_view_layout).getVisibility());
        assertEquals("socks", String.valueOf(((TextView) widget.findViewById(R.id.first_note_content)).getText()));
        widget.findViewById(R.id.first_note_area).performClick();

        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(EditWidget.class.getName(), started[0].getComponent().getClassName());
        assertEquals(18, started[0].getIntExtra("operation", 0));
        assertEquals(noteId, started[0].getLongExtra("id", -1L));
    }
}

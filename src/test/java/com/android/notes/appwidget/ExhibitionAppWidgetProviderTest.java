/*
 * Places a note-list widget over one inserted note, then does the launcher's part: it builds the
 * list adapter service for that widget, asks the service's factory for the first row and inflates
 * it. Tapping the row's text must start the editor with operation 8 and the inserted note's id.
 * setUp clears the store singleton first, since it would otherwise still hold an earlier test's
 * application.
 */
package com.android.notes.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I1: a newly placed note-list widget shows the latest note, and a tap opens it in the editor. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitionAppWidgetProviderTest {

    @Before
    public void setUp() throws Exception {
        // The store is a process singleton: drop the one an earlier test's application made.
        Field instance = WidgetNoteStore.class.getDeclaredField("instance");
        // The field is private, so access is opened before writing it.
        instance.setAccessible(true);
        // A static field, so the target object is null; it is set to null to clear the stored
        // instance.
        instance.set(null, null);
    }

    @Test
    public void aPlacedWidgetShowsTheLatestNoteAndATapOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.CONTENT, "socks");
        values.put("folderID", 0);
        values.put("dirty", 0);
        // The current time makes this the latest changed note, which the widget's first row shows.
        values.put("curtimemillis", System.currentTimeMillis());
        // parseId takes the new row's id from the returned uri; the tap must carry this id.
        long noteId = ContentUris.parseId(app.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));
        int widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(ExhibitionAppWidgetProvider.class, R.layout.appwidget_exhibition_root_layout);

        // The launcher binds the list adapter service the provider named for this widget.
        Intent adapter = new Intent(app, ExhibitionRemoteViewsService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The intent carries the widget id, so the factory serves this widget's list.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(ExhibitionRemoteViewsService.class)
                .create().get().onGetViewFactory(adapter);
        // onCreate, then onDataSetChanged, loads the rows before getViewAt is asked for one.
        factory.onCreate();
        factory.onDataSetChanged();
        // apply inflates the row's remote views into a real view, so its click can be performed.
        View row = factory.getViewAt(0).apply(app, new FrameLayout(app));

        TextView line = row.findViewById(R.id.widget_text_content);
        assertEquals("socks", line.getText().toString());
        line.performClick();
        // The click's pending intent started the editor; it is read off the started-activity
        // queue.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditWidget.class.getName(), started.getComponent().getClassName());
        assertEquals(8, started.getIntExtra("operation", 0));
        assertEquals(noteId, started.getLongExtra("id", -1L));
    }
}

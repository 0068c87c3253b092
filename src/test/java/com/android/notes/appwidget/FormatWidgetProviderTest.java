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

import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.appwidget.formatwidget.FormatWidgetProvider;
import com.android.notes.db.VivoNotesContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I4: a note tapped on the format widget opens in the editor. */
@RunWith(RobolectricTestRunner.class)
public class FormatWidgetProviderTest {

    @After
    public void tearDown() throws Exception {
        finishBackgroundWork();
    }

    @Test
    public void aTappedNoteOpensInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.CONTENT, "packing list");
        values.put("folderID", 0);
        values.put("dirty", 0);
        long noteId = ContentUris.parseId(app.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));
        // The layout only has to inflate: the provider ignores broadcasts while no widget is placed.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(FormatWidgetProvider.class, R.layout.shorthand_2x1);

        new FormatWidgetProvider().onReceive(app,
                new Intent("com.android.notes.action.format.START_NOTE_DETAIL").putExtra("id", noteId));

        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(EditWidget.class.getName(), started[0].getComponent().getClassName());
        assertEquals(18, started[0].getIntExtra("operation", 0));
        assertEquals(noteId, started[0].getLongExtra("id", -1L));
    }
}

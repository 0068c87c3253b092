/*
 * Checks the cover-screen to-do widget through Robolectric's widget manager shadow. A shared setup
 * stores exactly one open to-do, makes the host rebuild views on every update, and runs paused
 * async tasks inline; widgets are then created from the FlipLeftScreen provider and the views a
 * host would show are read back. One test also delivers an update broadcast carrying a status
 * extra, then clicks the header and reads the next started activity; the other creates two widgets
 * in one go and checks each.
 */
package com.android.notes.flip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.flip.leftscreen.FlipLeftScreen;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * I6: the cover screen's to-do widget lists the open to-dos and a tap opens the cover list, after
 * a plain update as after the host's data refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipLeftScreenTest {

    /** Stores one open to-do, "water plants", and returns the widget host. */
    private static ShadowAppWidgetManager widgetsWithOneTodo() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first keeps the widget's total at exactly 1 whatever earlier tests stored.
        app.getContentResolver().delete(VivoNotesContract.ToDo.CONTENT_URI, null, null);
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.GUID, "todo-1");
        values.put(VivoNotesContract.ToDo.CONTENT, "water plants");
        values.put(VivoNotesContract.ToDo.TYPE, 0);
        values.put(VivoNotesContract.ToDo.BACKGROUND_COLOR, "color1");
        values.put(VivoNotesContract.ToDo.DIRTY, 0);
        app.getContentResolver().insert(VivoNotesContract.ToDo.CONTENT_URI, values);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // as a host does, each update replaces what the widget showed
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Async task work runs on the calling thread, so the widget's query has finished by the
        // time the main looper is idled and the views are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return widgets;
    }

    @Test
    public void theCoverWidgetListsOpenTodosAndOpensTheCoverList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = widgetsWithOneTodo();
        // Creating the widget sends the provider its first update; idling the main looper
        // afterwards lets any posted work finish before the view is read.
        int widgetId = widgets.createWidget(FlipLeftScreen.class, R.layout.layout_7f0c012c);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("water plants", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.tv_todo_item0)).getText().toString());

        // The cover screen's host tells the widget it is shown (code 10).
        new FlipLeftScreen().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId})
                .putExtra("WIDGET_STATUS_CHANGE", 10));
        // The broadcast is delivered by calling onReceive directly, so this idle only flushes the
        // work that call posted.
        shadowOf(Looper.getMainLooper()).idle();
        View widget = widgets.getViewFor(widgetId);
        // "1" because the setup stored a single open to-do.
        assertEquals("1", ((TextView) widget.findViewById(R.id.tv_total_todo_num)).getText().toString());
        assertEquals("water plants", ((TextView) widget.findViewById(R.id.tv_todo_item0)).getText().toString());
        // The empty-state text must be hidden once the list has an item.
        assertEquals(View.GONE, widget.findViewById(R.id.tv_empty).getVisibility());

        widget.findViewById(R.id.left_screen_top_layout).performClick();
        // The started activity is read from the application's shadow because the widget view is
        // not inside any activity.
        assertEquals(FlipActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyPlacedCoverWidgetListsTheOpenTodos() throws Exception {
        ShadowAppWidgetManager widgets = widgetsWithOneTodo();

        // one update broadcast for two widgets the user placed
        int[] ids = widgets.createWidgets(FlipLeftScreen.class, R.layout.layout_7f0c012c, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // Every returned id is checked, so a provider that filled only the first id in the
        // broadcast would fail here.
        for (int id : ids) {
            assertEquals("water plants", ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_todo_item0)).getText().toString());
        }
    }
}

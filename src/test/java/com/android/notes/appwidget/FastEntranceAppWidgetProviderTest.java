/*
 * Places the quick-entry widget and taps its five buttons in turn. Each tap must start the editor
 * with noteswidget as its origin and an operation one above the button's index, from 1 for the
 * plan button to 5 for the alarm button.
 */
package com.android.notes.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.android.notes.EditWidget;
import com.android.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** I2: each quick-entry button opens the editor in its own mode. */
@RunWith(RobolectricTestRunner.class)
public class FastEntranceAppWidgetProviderTest {

    @Test
    public void eachButtonOpensTheEditorWithItsOperation() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(FastEntranceAppWidgetProvider.class, R.layout.appwidget_fastentrance_root_layout);
        // The inflated view of the placed widget, with its click handlers bound.
        View widget = widgets.getViewFor(widgetId);

        int[] buttons = {R.id.iv_enter_plan, R.id.iv_enter_camera, R.id.iv_enter_edittext, R.id.iv_enter_record, R.id.iv_enter_alarm};
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            // Reads the activity this click started before the next button is tapped.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(EditWidget.class.getName(), started.getComponent().getClassName());
            // Index 0 expects operation 1, index 4 expects operation 5.
            assertEquals(i + 1, started.getIntExtra("operation", 0));
            assertEquals("noteswidget", started.getStringExtra("come_from"));
        }
    }
}

/*
 * Runs two checks on a RichEditorSheet built in code and set up by calling onFinishInflate through
 * reflection. First, setToolsEnabledByBaseSpanData leaves only one child of the tool group
 * enabled. Second, restoreLastToolConsole fills the console again from the stored last tool type.
 */
package com.android.notes.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A4: the editor sheet can leave one tool button usable and grey out the others. */
@RunWith(RobolectricTestRunner.class)
public class RichEditorSheetTest {

    @Test
    public void onlyTheChosenToolButtonStaysEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichEditorSheet sheet = new RichEditorSheet(activity, null);
        ReflectionHelpers.callInstanceMethod(sheet, "onFinishInflate");
        ViewGroup tools = sheet.findViewById(R.id.tool_group_view);
        // Two plain views are appended so the tool group has at least two children to check.
        tools.addView(new View(activity));
        tools.addView(new View(activity));

        // With argument 1, the child at index 1 is expected to stay enabled and the child at index
        // 0 to be greyed out.
        sheet.setToolsEnabledByBaseSpanData(1);

        assertFalse(tools.getChildAt(0).isEnabled());
        assertTrue(tools.getChildAt(1).isEnabled());
    }

    @Test
    public void aPhotoConsoleGivenWayToTheKeyboardComesBackFilled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichEditorSheet sheet = new RichEditorSheet(activity, null);
        ReflectionHelpers.callInstanceMethod(sheet, "onFinishInflate");
        ViewGroup console = sheet.findViewById(R.id.rich_editor_console);
        // Writes the private last tool type directly, as if a console of type 4 had been open
        // before the keyboard took its place.
        ReflectionHelpers.setField(sheet, "mLastToolType", 4);

        sheet.restoreLastToolConsole();

        // Only a non-empty console is checked, not which views it holds.
        assertTrue(console.getChildCount() > 0);
    }
}

/*
 * Builds a RichEditorSheet in an activity and sets a listener on its console that records the
 * chosen alignment. It clicks the paragraph tool and then the center alignment button, and checks
 * both the recorded value and the button's selected state. The center button is looked up only
 * after the tool click and a looper idle, so it is read once the panel's work has run.
 */
package com.android.notes.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.android.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A4 paragraph style: the editor sheet's paragraph tool opens the paragraph panel, and a tap on an
 * alignment button selects it and hands the alignment to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ParagraphStyleConsoleTest {

    @Test
    public void theParagraphToolOpensThePanelThatAligns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichEditorSheet sheet = new RichEditorSheet(activity, null);
        // The sheet is built in code rather than inflated, so onFinishInflate is called by
        // reflection to run the set-up that inflation would otherwise trigger.
        ReflectionHelpers.callInstanceMethod(sheet, "onFinishInflate");
        activity.setContentView(sheet);
        // A one-element array lets the anonymous listener write a result the test can read, since
        // captured locals must be effectively final; the -1 start value stays if the listener is
        // never called.
        int[] aligned = {-1};
        ((RichEditorConsole) sheet.findViewById(R.id.rich_editor_console)).setParagraphStylePanelListener(
                new ParagraphStyleConsole.ParagraphPanelListener() {
                    public void onAlignmentSelected(int alignmentType) {
                        aligned[0] = alignmentType;
                    }

                    public void onBulletSelected(int bulletType, boolean isChecked) {
                    }

                    public void onClearClicked() {
                    }

                    public void onSplitClicked() {
                    }
                });

        sheet.findViewById(R.id.paragraph_style).performClick();
        // Idling the main looper runs the work the tool click posted to the main thread before the
        // alignment button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View center = sheet.findViewById(R.id.align_center);
        center.performClick();

        // The center button is expected to hand the editor alignment type 1.
        assertEquals(1, aligned[0]);
        assertTrue(center.isSelected());
    }
}
